/*
 * Shows invited users in a list: setData swaps in a new list and notifies, and each bound row
 * shows the avatar, nickname and an invite count, with the divider hidden under the last row.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanterix.qst.qianping.R;
import com.lanterix.qst.qianping.bean.InviteBean;

import java.util.ArrayList;
import java.util.List;

public class MyInviteAdapter extends RecyclerView.Adapter<MyInviteAdapter.MyInviteHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 before setData is called.
     */
    private List<InviteBean.inviteBean> inviteBeanList=new ArrayList<>();

    public MyInviteAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public MyInviteHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.my_invite_item, parent, false);
        MyInviteHolder myInviteHolder = new MyInviteHolder(inflate);
        return myInviteHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyInviteHolder viewHolder, int i) {
         // The icon is joined with "" so a null icon becomes the text "null" rather than a null
         // argument to Uri.parse.
         Uri uri = Uri.parse(inviteBeanList.get(i).getIcon() + "");
         viewHolder.icon.setImageURI(uri);
         viewHolder.invite_num.setText("已邀"+inviteBeanList.get(i).getInviteCount()+"人");
         viewHolder.nickname.setText(inviteBeanList.get(i).getNickname());
         // With 5 rows only index 4 hides its divider; INVISIBLE keeps its space, and the else
         // branch restores a recycled holder that last showed the final row.
         if(i==inviteBeanList.size()-1){
             viewHolder.line.setVisibility(View.INVISIBLE);
         }else {
             viewHolder.line.setVisibility(View.VISIBLE);
         }
    }


    @Override
    public int getItemCount() {
        return inviteBeanList.size();
    }
     public  void setData(List<InviteBean.inviteBean> inviteBeanList){
           // The list is kept by reference, not copied, so later changes to the caller's list
           // appear on the next bind.
           this.inviteBeanList=inviteBeanList;
           notifyDataSetChanged();
     }
    public class MyInviteHolder extends RecyclerView.ViewHolder {
                private SimpleDraweeView icon;
                private TextView nickname;
                private TextView invite_num;
                private View line;
        public MyInviteHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            nickname = view.findViewById(R.id.nickname);
            invite_num = view.findViewById(R.id.invite_num);
            line = view.findViewById(R.id.line);

        }
    }
}
