/*
 * Fills each row of a list with an Update, inflating row_update for new rows and reusing recycled
 * ones. A freshly inflated row gets an UpdateHolder filled by AppAdapterHelper.bindUpdateHolder
 * and stored as the view's tag. A recycled row yields its holder back from the tag, and
 * bindUpdateInfo then writes the update into it. One ImageLoader, made in the constructor, is
 * passed to every bind call.
 */
package com.meldetor.groupjump.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldetor.groupjump.R;
import com.meldetor.groupjump.helpers.AppAdapterHelper;
import com.meldetor.groupjump.helpers.imageloader.ImageLoader;
import com.meldetor.groupjump.models.social.updates.Update;

import java.util.ArrayList;

public class UpdatesAdapter extends ArrayAdapter<Update> {
	// =====================================
	// Members
	// =====================================
	private ArrayList<Update> items;
	private ImageLoader imageLoader;
	
	// =====================================
	// Constructors
	// =====================================
	public UpdatesAdapter(Context context, int textViewResourceId, ArrayList<Update> items) {
        super(context, textViewResourceId, items);
        
        this.items = items;
        this.imageLoader = new ImageLoader(getContext());
    }
	
	// =====================================
	// Views
	// =====================================
	public static class UpdateHolder {
		public TextView nameView;
		public TextView messageView;
		public TextView dateView;
		public Button actionButton;
		public ImageView imageView;
	}
	
	// =====================================
	// ArrayAdapter
	// =====================================
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		//If items not empty
		if (items != null) {
			// With a null or empty list, the recycled view is returned unchanged, which may be
			// null.
			if (items.size() > 0) {
				//If new view
				UpdateHolder holder = new UpdateHolder();
				if (v == null) {
					LayoutInflater vi = 
						(LayoutInflater)getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.row_update, null);	
					
					//Bind UpdateHolder to adapter view
					AppAdapterHelper.sharedInstance.bindUpdateHolder(holder,v); 
					v.setTag(holder);
				} else {
					// Only rows inflated above carry an UpdateHolder tag; the holder made just
					// before is dropped on this path.
					holder = (UpdateHolder) v.getTag();
				}
				
				//Bind data to UpdateHolder
				Update update = items.get(position);
				// A null entry leaves a recycled row showing whatever it last held.
				if (update != null) {
					AppAdapterHelper.sharedInstance.bindUpdateInfo(holder,update,imageLoader,this.getContext(),this);
				}	
			}
		}
		return v;
	}
}
