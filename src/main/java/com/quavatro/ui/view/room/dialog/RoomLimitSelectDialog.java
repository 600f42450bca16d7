/*
 * Bottom-docked list dialog for picking a room limit. showLimits records which setting is being
 * edited and fills the list with RoomLimitModel rows drawn by SingLeveCell. Tapping a row
 * dismisses the dialog and posts a message code chosen by that setting type, carrying the row's
 * num.
 */
package com.quavatro.ui.view.room.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quavatro.R;
import com.quavatro.data.model.room.RoomLimitModel;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.ui.adapter.ReflectCellAdapter;
import com.quavatro.ui.view.room.setting.cell.SingLeveCell;

import java.util.List;

public class RoomLimitSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private ListView listView;
    
    private ReflectCellAdapter<RoomLimitModel> adapter;
    
    private final String settingKey = "live.room.setting.limit";
    
    /**
     * Empty until showLimits sets it. A type matching none of the three known names posts nothing.
     */
    private String selectedType = "";
    
    public RoomLimitSelectDialog(Context context)
    {
        super(context);
        
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setBackgroundDrawable(new ColorDrawable());
        window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        window.setAttributes(wl);
        
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.room_setting_limit_dialog);
        
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
    }
    
    @Override
    public void dismiss()
    {
        super.dismiss();
    }
    
    @Override
    public void onClick(View v)
    {
    }
    
    public final void showLimits(String type, List<RoomLimitModel> data)
    {
        this.selectedType = type;
        
        // The adapter is made on the first call and reused afterwards; later calls only replace
        // its items.
        if (adapter == null) adapter = new ReflectCellAdapter<RoomLimitModel>(SingLeveCell.class);
        adapter.setItems(data);
        DLOG.log();
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A null row is ignored and the dialog stays open.
        RoomLimitModel limit = (RoomLimitModel) parent.getItemAtPosition(position);
        
        if (limit != null)
        {
            dismiss();
            
            // "sing" posts 60011, "chat" posts 60012 and "ch_freq" posts 60013, each with
            // limit.num as the first argument and 0 as the second.
            if ("sing".equals(selectedType))
            {
                MessageDispatcher.getInstance().post(60011, limit.num, 0, null);
            }
            else if ("chat".equals(selectedType))
            {
                MessageDispatcher.getInstance().post(60012, limit.num, 0, null);
            }
            else if ("ch_freq".equals(selectedType))
            {
                MessageDispatcher.getInstance().post(60013, limit.num, 0, null);
            }
        }
    }
}
