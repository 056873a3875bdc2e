/*
 * Binds a list of Criticisminfo comments to rows shown inside a DetailsActivity. Each row shows
 * the avatar, nick, formatted time and content, and the content gets a colored reply prefix when
 * the comment answers someone. getView recycles rows through ViewHolder tags and gives every bound
 * comment one ReplyListener, which branches on the id of the clicked view. The reply path forwards
 * fid and pic from the constructor to CriticismActivity, while avatar and nick clicks open the
 * author's profile. setCriticismList swaps in new data and refreshes the rows.
 */
package com.prisatix.caoying.activity.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisatix.caoying.R;
import com.prisatix.caoying.activity.DetailsActivity;
import com.prisatix.caoying.activity.adapter.MyBaseAdapter;
import com.prisatix.caoying.activity.my.LoginActivity;
import com.prisatix.caoying.activity.my.UserDetailActivity;
import com.prisatix.caoying.app.App;
import com.prisatix.caoying.bean.Criticisminfo;
import com.prisatix.caoying.msg.TimeMsg;
import com.prisatix.caoying.utils.BitmapUtils;
import com.prisatix.caoying.utils.TextUtil;
import com.prisatix.caoying.utils.ViewHelper;
import com.prisatix.caoying.view.CircleImageView;
import com.prisatix.caoying.view.EmojiconTextView2Barrage;

import java.util.List;

public class CriticismAdapter extends MyBaseAdapter {

    private DetailsActivity activity;
    private List<Criticisminfo> criticisms;
    /**
     * Passed unchanged to CriticismActivity as the "fid" extra when a reply is started.
     */
    private int fid;
    private String pic;


    /**
     * The list may be null; getCount then reports zero rows, so getItem is never asked for one.
     */
    public CriticismAdapter(DetailsActivity activity, int fid, String pic, List<Criticisminfo> criticisms) {
        super();
        this.activity = activity;
        this.fid = fid;
        this.pic = pic;
        this.criticisms = criticisms;
    }

    /**
     * Replaces the list reference itself and asks the list view to redraw with it.
     */
    public void setCriticismList(List<Criticisminfo> criticisms) {
        this.criticisms = criticisms;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return criticisms != null ? criticisms.size() : 0;
    }

    @Override
    public Criticisminfo getItem(int position) {
        return criticisms != null ? criticisms.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder tag; later binds skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.criticism_item_view, null);
            holder.avatar = ViewHelper.get(convertView, R.id.criticism_item_view_avatar);
            holder.nick = ViewHelper.get(convertView, R.id.criticism_item_view_nick);
            holder.time = ViewHelper.get(convertView, R.id.criticism_item_view_time);

            holder.reply = ViewHelper.get(convertView, R.id.criticism_item_view_btn);

            holder.content = ViewHelper.get(convertView, R.id.criticism_item_view_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Criticisminfo criticism = getItem(pos);

        // set value to item view
        BitmapUtils.downloadAvatar(holder.avatar, criticism.avatar);
        holder.nick.setText(criticism.nick);
        holder.time.setText(TimeMsg.getTime(criticism.time));

        // The colored span runs from 0 to replynick.length() + 5, which covers the 3-char prefix,
        // the nick and the 2-char separator; for replynick "abc" it colors the first 8 chars and
        // leaves the content plain.
        if (!TextUtil.isNull(criticism.replynick)) {
            String s = "回复 " + criticism.replynick + " :" + criticism.content;
            holder.content.setText(TextUtil.getForegroundColorSpan(activity, s, R.color.red_5, 0, criticism.replynick.length() + 5));
        } else {
            holder.content.setText(criticism.content);
        }

        // Each bind makes a new listener for this row's comment, so a recycled row never acts on
        // an older comment. The reply button is hidden on the current user's own comments, and a
        // hidden button cannot be clicked.
        ReplyListener listener = new ReplyListener(criticism);
        if (criticism.uid.equals(App.userInfo.getUid())) {
            holder.reply.setVisibility(View.GONE);
        } else {
            holder.reply.setVisibility(View.VISIBLE);
            holder.reply.setOnClickListener(listener);
        }

        holder.avatar.setOnClickListener(listener);
        holder.nick.setOnClickListener(listener);

        return convertView;
    }

    class ViewHolder {
        public CircleImageView avatar;
        public TextView nick;
        public TextView time;
        public View reply;
        public EmojiconTextView2Barrage content;
    }

    class ReplyListener implements View.OnClickListener {
        private Criticisminfo criticisminfo;

        public ReplyListener(Criticisminfo criticisminfo) {
            this.criticisminfo = criticisminfo;
        }

        @Override
        public void onClick(View v) {
            // Replying needs a signed-in user; without one the login screen opens instead. The
            // reply screen is started for result with request code 200, which comes back to the
            // DetailsActivity.
            if (v.getId() == R.id.criticism_item_view_btn) {
                if (!App.userInfo.isExist()) {
                    // not signed in, goto login
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    // send
                    Intent intent = new Intent(activity, CriticismActivity.class);
                    intent.putExtra("flag", CriticismActivity.FLAG_REPLY);
                    intent.putExtra("fid", fid);
                    intent.putExtra("pic", pic);
                    intent.putExtra("rnick", criticisminfo.nick);
                    intent.putExtra("auid", criticisminfo.uid);
                    activity.startActivityForResult(intent, 200);
                }

            } else if (v.getId() == R.id.criticism_item_view_avatar || v.getId() == R.id.criticism_item_view_nick) {
                // Avatar and nick both open the comment author's profile by uid.
                Intent intent = new Intent(activity, UserDetailActivity.class);
                intent.putExtra("uid", criticisminfo.uid);
                activity.startActivity(intent);
            }
        }

    }

    /**
     * Scroll position needs no handling for this list.
     */
    @Override
    public void onScroll(int firstVisibleItem, int visibleItemCount) {
    }

}
