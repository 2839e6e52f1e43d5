package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 选项列表框：标题加若干选项，点一项先关掉对话框再回调 OnItemClick。界面在代码里搭。
 */
public class CustomListDialog extends Dialog {

    /** 选中了第 position 项 */
    public interface OnItemClick {
        void itemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public CustomListDialog(Context context, String title, String[] items, final OnItemClick onItemClick) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = CustomDialog.panel(context, density);

        if (!TextUtils.isEmpty(title)) {
            CustomDialog.addText(root, title, 0xff333333, 17, pad, pad);
            CustomDialog.addLine(root, density);
        }

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                items != null ? items : new String[0]));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (onItemClick != null) {
                    onItemClick.itemClick(parent, view, position, id);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
        CustomDialog.fitWindow(this, context);
    }
}
