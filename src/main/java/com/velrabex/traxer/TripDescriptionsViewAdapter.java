/*
 * Binds each description string to a row that shows the name and a delete button. Recycled rows
 * are reused through a holder kept in the row's tag. Every delete button shares one click listener
 * supplied by the caller and carries its row position as an Integer tag, which the listener reads
 * to find the entry to remove.
 */
package com.velrabex.traxer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class TripDescriptionsViewAdapter extends ArrayAdapter<String> {

	private int layoutResourceId;
    private Context context;
    private List<String> items;
    private View.OnClickListener onClickListener;
    
    public TripDescriptionsViewAdapter(
        Context context, 
        int layoutResourceId, 
        List<String> items,
        View.OnClickListener onClickListener) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.onClickListener = onClickListener;
    }
    
	static class TripDescriptionHolder
    {
        TextView nameText;
        Button deleteButton;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TripDescriptionHolder holder = null;
        
        if(row == null)
        {
            // The context must be an Activity, because its layout inflater is reached through this
            // cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new TripDescriptionHolder();
            holder.nameText = (TextView)row.findViewById(R.id.trip_description_item_name);
            holder.deleteButton = (Button)row.findViewById(R.id.trip_description_item_delete);
            
            row.setTag(holder);
        }
        else
        {
            holder = (TripDescriptionHolder)row.getTag();
        }
        
        holder.nameText.setText(items.get(position));
        // Reset on every bind, because a recycled row may have shown a different position before.
        holder.deleteButton.setTag(Integer.valueOf(position));
        holder.deleteButton.setOnClickListener(onClickListener);
        
        return row;
    }
	
}
