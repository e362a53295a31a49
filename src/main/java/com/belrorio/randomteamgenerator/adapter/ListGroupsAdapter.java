/*
 * Shows a list of Group objects as list_item_group rows, each with name, description, template
 * count, increment value and an edit button. Colors and drawables are looked up by name, joining
 * the group's color string to suffixes such as "_500" or "_700_square_drawable". Each edit button
 * gets an EditListener. In sorting mode the listener writes the static fields sortingContext,
 * groupToMove and groupToReorder of ListGroupsActivity: the first tap picks the group to move, the
 * second picks its target, and each step sends a broadcast. Outside sorting mode it opens
 * AddGroupActivity. getView also writes each row's position and template count back into its
 * Group.
 */
package com.belrorio.randomteamgenerator.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorio.randomteamgenerator.AddGroupActivity;
import com.belrorio.randomteamgenerator.ListGroupsActivity;
import com.belrorio.randomteamgenerator.ListTemplatesActivity;
import com.belrorio.randomteamgenerator.R;
import com.belrorio.randomteamgenerator.dao.GroupDAO;
import com.belrorio.randomteamgenerator.dao.TemplateDAO;
import com.belrorio.randomteamgenerator.model.Group;
import com.belrorio.randomteamgenerator.util.Constants;
import com.belrorio.randomteamgenerator.util.Globals;

import java.util.List;

public class ListGroupsAdapter 
extends BaseAdapter{

	public static final String TAG = ListGroupsAdapter.class.getSimpleName();

	/**
	 * Held as given, not copied; it may be null, and getCount, getItem and getItemId all treat
	 * null the same as an empty list.
	 */
	private List<Group> mItems;

	private LayoutInflater mInflater;
	private Context mContext;

	private Resources res;
	
	/**
	 * Queried once for each bound row in getView to count the group's templates.
	 */
	private GroupDAO mGroupDao;
	private TemplateDAO mTemplateDao;

	/**
	 * Caches the child views of an inflated row and is attached with setTag, so a recycled row
	 * skips the findViewById lookups.
	 */
	static class ViewHolder {
		
		TextView tName;
		TextView tPlayersPerTeam; 
		TextView tTeams; 
		TextView tDescription;
		TextView tTemplates;
		
		ImageButton bEdit;
		
		ImageView iIndicator;
	}

	public ListGroupsAdapter(Context context, List<Group> list, GroupDAO groupDao, TemplateDAO templateDao) {
		setItems(list);
		mInflater = LayoutInflater.from(context);
		this.mContext = context;

		// Resources are fetched once here and reused by every name-based identifier lookup below.
		res = context.getResources();
		
		mGroupDao = groupDao;
		mTemplateDao = templateDao;
		
	}	

	@Override
	public int getCount() {

		// A null or empty list reports 0 rows, so the list shows nothing rather than failing.
		if ((getItems() != null) && (!getItems().isEmpty())) {
			return getItems().size();
		} else {
			return 0;
		}

	}

	@Override
	public Group getItem(int position) {

		if ((getItems() != null) && (!getItems().isEmpty())) {
			// There is no range check here, so a position outside the list throws
			// IndexOutOfBoundsException from List.get.
			return getItems().get(position);
		} else {

			return null;
		}		

	}

	@Override
	public long getItemId(int position) {
		
		if ((getItems() != null) && (!getItems().isEmpty())) {
			return getItems().get(position).getId();
		} else {
			// With no items there is no Group to read an id from, so the position itself stands in
			// as the id.
			return position;
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder ;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the returned row itself.
			convertView = mInflater.inflate(R.layout.list_item_group, parent, false);
			holder = new ViewHolder();

			holder.tName = convertView.findViewById(R.id.tName);
			holder.tPlayersPerTeam = convertView.findViewById(R.id.tPlayersPerTeam);
			holder.tTeams = convertView.findViewById(R.id.tTeams);
			holder.tDescription= convertView.findViewById(R.id.tDescription);
			holder.tTemplates = convertView.findViewById(R.id.tTemplates);
			
			holder.bEdit = convertView.findViewById(R.id.bEdit);

			holder.iIndicator = convertView.findViewById(R.id.iIndicator);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Group group = getItem(position);
		if (group != null) {

			// Stores the row index in the Group, so later code can find its place in the list from
			// the Group alone.
			group.setPosition(position);

			holder.tName.setText(group.getName());
			// Rows without a usable name or description collapse that line with GONE rather than
			// leaving a blank gap.
			holder.tName.setVisibility(Globals.isValidValue(group.getName()) ? View.VISIBLE : View.GONE);

			holder.tDescription.setText(group.getDescription());
			holder.tDescription.setVisibility(Globals.isValidValue(group.getDescription()) ? View.VISIBLE : View.GONE);
			
			// This runs a DAO query on every bind, so scrolling repeats it; the result is also
			// cached on the group through setNoTemplates.
			int nrOfTemplates = mGroupDao.getTemplatesCount(group);
			// A count of zero shows an empty label rather than "0".
			holder.tTemplates.setText(nrOfTemplates > 0 ? String.valueOf(nrOfTemplates) : "");
			
			group.setNoTemplates(nrOfTemplates);
			
			holder.tPlayersPerTeam.setText(String.valueOf(group.getIncrementValue()));
			holder.tPlayersPerTeam.setTextColor(getTextColor(group.getColor(), mContext));

			// A new listener is set on each bind, replacing the one left by the row's previous
			// group, so a recycled row acts on the group it now shows.
			holder.bEdit.setOnClickListener(new EditListener(group));
			
			//if the user selects the option edit items for reordering the groups, then
			//the default item background changes color
			if (ListGroupsActivity.sortingContext) {
				
				// Groups are compared by id rather than by reference, so a reloaded Group object
				// with the same id is still highlighted.
				if ((ListGroupsActivity.groupToMove != null) && (ListGroupsActivity.groupToMove.getId() == group.getId())) {
					
					//this item was selected for moving
					
					holder.bEdit.setBackgroundResource(res.getIdentifier("amber_700_square_drawable", "drawable",
							mContext.getPackageName()));
					
				} else {
					
					//another list item
					
					holder.bEdit.setBackgroundResource(res.getIdentifier("blue_grey_700_square_drawable", "drawable",
							mContext.getPackageName()));
					
				}
				
				// In sorting mode the edit icon is cleared, leaving only the colored square as the
				// tap target.
				holder.bEdit.setImageResource(android.R.color.transparent);
				
			} else {
				//default item background
				holder.bEdit.setBackgroundResource(getIndicatorBackgroundResource(true, group.getColor(), mContext));
				holder.bEdit.setImageResource(res.getIdentifier("ic_edit_white_18dp", "mipmap",
						mContext.getPackageName()));
			}
			
			// A focusable button inside a ListView row would keep the row from receiving item
			// clicks, so focus is turned off.
			holder.bEdit.setFocusable(false);

			// The indicator shows an arrow when the group has templates and a plus sign when it
			// has none.
			holder.iIndicator.setImageResource(getIndicatorImageResource(nrOfTemplates, mContext));

		}

		return convertView;
	}

	public List<Group> getItems() {
		return mItems;
	}

	public void setItems(List<Group> items) {
		this.mItems = items;
	}


	/*
	 * The following methods determines if the default or the bold typeface has to be applied
	 */
	public Typeface getNameTypeFace(boolean defaultTypeFace) {

		Typeface typeFace = Typeface.DEFAULT;

		if (!defaultTypeFace) {
			typeFace = Typeface.DEFAULT_BOLD;
		}

		return typeFace;
	}
	
	/**
	 * Returns a resolved color value, not a resource id, for example theme "blue" gives the color
	 * named "blue_500". If no such color exists, getIdentifier gives 0, getColor throws, the
	 * exception is caught, and 0 is returned.
	 */
	public static int getTextColor(String theme, Context context) {
		
		int resourceId = 0;

		String selectedColor = theme + "_500";

		try {
			Resources res = context.getResources();
			resourceId = res.getColor(res.getIdentifier(selectedColor, "color", 
					context.getPackageName()));	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resourceId;
	}
	
	/**
	 * Returns the drawable id for the theme, for example "teal" with isItemEnabled true gives
	 * "teal_700_square_drawable", and false gives "teal_700_square_stroke_drawable". getIdentifier
	 * returns 0 when no drawable has that name. Only the package name is taken from context; the
	 * lookup uses the res field.
	 */
	public int getIndicatorBackgroundResource(boolean isItemEnabled, String theme, Context context) {

		int color = 0;

		String specificDrawable = "";

		try {

			if (isItemEnabled) {
				specificDrawable = theme + "_700_square_drawable";
			} else {
				specificDrawable = theme + "_700_square_stroke_drawable";
			}

			color = res.getIdentifier(specificDrawable, "drawable", 
					context.getPackageName());		

		} catch (Exception e) {
			e.printStackTrace();
		}

		return color;

	}
	
	/**
	 * Picks "ic_keyboard_arrow_right_white_18dp" for a positive template count and
	 * "ic_add_white_18dp" otherwise, and returns its mipmap id, or 0 if the name is not found.
	 */
	public int getIndicatorImageResource(int nrOfTemplates, Context context) {

		int imageResourceId = 0;
		String resourceIdentifier = "";

		try {

			if (nrOfTemplates > 0) {
				resourceIdentifier = "ic_keyboard_arrow_right_white_18dp";
			} else {
				resourceIdentifier = "ic_add_white_18dp";
			}			

			imageResourceId = res.getIdentifier(resourceIdentifier, "mipmap",
					context.getPackageName());			

		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageResourceId;
		
	}
	
	/**
	 * Keeps the Group shown in the row at the moment of binding, so a click acts on that group
	 * even after the list changes.
	 */
	private final class EditListener implements View.OnClickListener {
		
		private final Group parent;

		private EditListener(Group parent) {
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.bEdit) {
				
				//in sorting mode the selection of the list items
				//picks the groups to reorder instead of editing the data
				
				if (ListGroupsActivity.sortingContext) {
					
					// The first tap in sorting mode picks the group to move and notifies listeners
					// through the broadcast.
					if (ListGroupsActivity.groupToMove == null) {
						
						ListGroupsActivity.groupToMove = parent;
						
						Intent intent = new Intent();
						intent.setAction(Constants.BROADCAST_ACTION_GROUP_TO_MOVE_SELECTED);
		        		mContext.sendBroadcast(intent);

					} else {
						
						// Once a target is chosen, further taps do nothing until groupToReorder is
						// cleared elsewhere; tapping the group being moved only shows a toast.
						if (ListGroupsActivity.groupToReorder == null) {
							
							//check if this is not the group to move
							if (parent.getId() != ListGroupsActivity.groupToMove.getId()) {

								ListGroupsActivity.groupToReorder = parent;

								//notify that the sorting target was selected
								Intent intent = new Intent();
								intent.setAction(Constants.BROADCAST_ACTION_GROUPS_SORTING_CHANGED);
								mContext.sendBroadcast(intent);

							} else {

								//choose another group to move then
								Globals.showToastMessage(Globals.getStringFromResources(R.string.select_different_position,
										mContext), mContext);
								
							}
						}				
						
					}
					
				} else {
					
					//put data in Bundle and start a new intent passing the input
					Bundle extras  = new Bundle();

					// The group travels as a Serializable under the key "group", which the started
					// activity must read with the same key.
					extras.putSerializable("group", parent);

					//add here the next position (id)
					extras.putInt(ListTemplatesActivity.EXTRA_LIST_SIZE, getCount());
					// The next list index comes from ListGroupsActivity, computed from the current
					// items.
					extras.putLong(ListTemplatesActivity.EXTRA_LIST_INDEX,	ListGroupsActivity.getNextListIndex(getItems()));
					
					// FLAG_ACTIVITY_NEW_TASK is passed because mContext need not be an Activity,
					// and starting an activity from any other context needs that flag.
					Globals.startGenericActivity(mContext, extras, Intent.FLAG_ACTIVITY_NEW_TASK, AddGroupActivity.class);
					
				}

			} 
		}

	}
	
	
}
