/*
 * A fragment that shows a header with the selected item's title, a collapsible list of the other
 * items, and a content area holding the selected item's fragment, swapped in through the child
 * fragment manager. The items are given to create() and also written into the arguments bundle as
 * a title, class name and arguments for each index. When the system recreates the fragment without
 * the factory, onCreate rebuilds the items from those entries. The selected index is kept in the
 * arguments and rewritten on each selection, so onViewCreated reopens the last choice. Option
 * buttons are built once per view and relabelled on each selection to show the items other than
 * the selected one.
 */
package com.mirotor.telemundo.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirotor.android.lifecyclefragment.LifecycleDispatchFragment;
import com.mirotor.android.utils.FragmentUtils;
import com.mirotor.android.utils.ViewUtils;
import com.mirotor.android.views.GTextView;
import com.mirotor.telemundo.R;
import com.mirotor.telemundo.TelemundoUtils;

import java.util.ArrayList;
import java.util.List;

public class TelemundoControllerListViewController extends LifecycleDispatchFragment
{
  private static final String  SELECTED_INDEX_KEY = "selectedIndex";
  private static final String  STARTS_EXPANDED_KEY = "startsExpanded";
  /**
   * Holds the item count written by bundleMeUpInto; the per-item entries use the "fragmentTitle_",
   * "fragmentClass_" and "fragmentArgs_" prefixes followed by the index.
   */
  private static final String  ITEM_COUNT_KEY = "itemCount";
  
  /**
   * One view per item except the selected one, in the same order as in the options container; it
   * stays empty when there are fewer than two items.
   */
  private List<GTextView> controllerButtons;
  
  
  /**
   * Same as the four-argument factory, with the list starting collapsed.
   */
  static public TelemundoControllerListViewController create(Context ctxt, List<ListItem> items, int initialItemIndex)
  {
    return create(ctxt, items, initialItemIndex, false); 
  }
  
  static public TelemundoControllerListViewController create(Context ctxt, List<ListItem> items, int initialItemIndex, boolean startsExpanded)
  {
    Bundle bundle = new Bundle();
    bundle.putInt(SELECTED_INDEX_KEY, initialItemIndex);
    bundle.putBoolean(STARTS_EXPANDED_KEY, startsExpanded);
    // Fragment.instantiate attaches the bundle as the arguments, so the entries written below end
    // up in the same arguments that onViewCreated and restoreItems read.
    TelemundoControllerListViewController fragment = 
      (TelemundoControllerListViewController) Fragment.instantiate(ctxt, TelemundoControllerListViewController.class.getName(), bundle);
    fragment.controllerItems = items;
    // Must come after controllerItems is assigned, because bundleMeUpInto reads it to write the
    // per-item entries used for recreation.
    fragment.bundleMeUpInto(fragment.getArguments());
    TelemundoUtils.setShouldTrackFragment(fragment, false);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final View view = inflater.inflate(R.layout.telemundo_controller_list_view, container, false);
    
    ViewGroup group = (ViewGroup) view.findViewById(R.id.telemundo_controller_list_scroll_area);
    ViewGroup optionsList = (ViewGroup) view.findViewById(R.id.telemundo_controller_list_options_container);
    ViewGroup selectedItemView = (ViewGroup) view.findViewById(R.id.telemundo_controller_list_view_header_button);
    
    // Set button text to first item selected as default selection.
    if( !controllerItems.isEmpty() ) setSelectedText(0, selectedItemView);
    // Rebuilt on every view creation, because the earlier buttons belonged to a view that has been
    // discarded.
    controllerButtons = new ArrayList<GTextView>();
    
    for( ListItem item : controllerItems )
    {
      TelemundoUtils.addCustomAnalyticsParameters(item.fragment, TelemundoUtils.getCustomAnalyticsParameters(this) );
    }
    
    // With one item or none there is nothing to switch to, so the header gets no click listener
    // and the arrow is hidden.
    if( controllerItems.size() > 1 )
    {
      // Toggles the list; the tint and the arrow image follow the scroll area's current
      // visibility.
      selectedItemView.setOnClickListener( new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          View transparentTint = view.findViewById( R.id.telemundo_controller_list_dark_tint );
          ViewGroup scrollArea = (ViewGroup) view.findViewById( R.id.telemundo_controller_list_scroll_area );
          ViewGroup group = (ViewGroup) view.findViewById( R.id.telemundo_controller_list_options_container );
  
          // If any were visible, we're going to hide them.
          if( scrollArea.getVisibility() == View.VISIBLE )
          {
            scrollArea.setVisibility(View.GONE);
            transparentTint.setVisibility(View.GONE);
            ViewUtils.setImageWithResource(getActivity(), view, R.id.telemundo_controller_list_arrow, R.drawable.arrow_down_black);
          } else
          {
            scrollArea.setVisibility(View.VISIBLE);
            transparentTint.setVisibility(View.VISIBLE);
            ViewUtils.setImageWithResource(getActivity(), view, R.id.telemundo_controller_list_arrow, R.drawable.arrow_up_black);
          }
        }
      } );
      
      // Starts at 1 because item 0 is shown in the header by default, so n items give n-1 buttons;
      // with four items the buttons start with ids 1, 2 and 3.
      for( int index = 1; index < controllerItems.size(); index++ )
      {
        GTextView categoryTextView = (GTextView) inflater.inflate(R.layout.telemundo_controller_list_item, optionsList, false);
        categoryTextView.setText(controllerItems.get(index).title);
        categoryTextView.setOnClickListener( new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // The id holds the index of the item the button currently shows, since
            // setSelectedIndex rewrites it, so a click selects that item.
            setSelectedIndex(v.getId());
          }
        } );
        categoryTextView.setId( index );
        controllerButtons.add(categoryTextView);
        optionsList.addView(categoryTextView);
      }
    } else
    {
      view.findViewById( R.id.telemundo_controller_list_arrow ).setVisibility( View.GONE );
    }

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    
    // Defaults to 0 when absent; after a selection this holds the last chosen index.
    int selected = getArguments().getInt(SELECTED_INDEX_KEY);
    setSelectedIndex(selected);
    if( getArguments().getBoolean(STARTS_EXPANDED_KEY, false) )
    {
      // Clearing the flag makes the list open expanded only on the first view creation, not when
      // the view is recreated later.
      getArguments().putBoolean(STARTS_EXPANDED_KEY, false);
      view.findViewById(R.id.telemundo_controller_list_scroll_area).setVisibility(View.VISIBLE);
      view.findViewById( R.id.telemundo_controller_list_dark_tint ).setVisibility( View.VISIBLE );
      ViewUtils.setImageWithResource(getActivity(), view, R.id.telemundo_controller_list_arrow, R.drawable.arrow_up_black);
    }
  }

  /**
   * Needs getView() and controllerButtons to exist, so it runs only after onCreateView. For items
   * A, B, C, D with index 2 selected, the header shows C and the three buttons become A (id 0), B
   * (id 1) and D (id 3).
   */
  private void setSelectedIndex( int selectedIndex )
  {
    getView().findViewById(R.id.telemundo_controller_list_scroll_area).setVisibility( View.GONE );
    getView().findViewById(R.id.telemundo_controller_list_dark_tint).setVisibility( View.GONE );
    ViewUtils.setImageWithResource(getActivity(), getView(), R.id.telemundo_controller_list_arrow, R.drawable.arrow_down_black);
    
    // Stored in the arguments so a recreated fragment reselects the same item in onViewCreated.
    getArguments().putInt(SELECTED_INDEX_KEY, selectedIndex);
    
    // Look at item at index
    int buttonIndex = 0;
    for( int index = 0; index < controllerItems.size(); index++ )
    {
      if( index == selectedIndex )
      {
        final ListItem selectedItem = controllerItems.get(index);
        ViewUtils.setText(getView(), R.id.telemundo_controller_list_selected_title, controllerItems.get(index).title);
        
        // Uses the title as the fragment tag; restoreItems finds existing child fragments by this
        // same title.
        FragmentUtils.switchFragment(getChildFragmentManager(), R.id.telemundo_controller_list_view_content_area, selectedItem.title, new FragmentUtils.FragmentCreator()
        {
          @Override
          public Fragment create()
          {
            return selectedItem.fragment;
          }
        });
      }
      else
      {
        controllerButtons.get(buttonIndex).setId(index);
        controllerButtons.get(buttonIndex).setText( controllerItems.get(index).title );
        buttonIndex++;
      }
    }
  }

  /**
   * Set the text corresponding to the @param selectedIndex to be displayed as selected.
   * @param selectedIndex 
   * @param parent 
   */
  private void setSelectedText(int selectedIndex, ViewGroup parent)
  {
    ViewUtils.setText(parent, R.id.telemundo_controller_list_selected_title, controllerItems.get(selectedIndex).title);
  }
  
  /**
   * Pairs a display title with the fragment shown when that title is selected.
   */
  public static class ListItem
  {
    public String   title;
    public Fragment fragment;
    
    public ListItem( String title, Fragment fragment )
    {
      this.title = title;
      this.fragment = fragment;
    }
  }
  
  /**
   * Left null when the fragment is not built by create(); onCreate uses that as the signal to
   * restore the items from the arguments.
   */
  private List<ListItem> controllerItems = null;
  
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState); 
    
    // If not populated in a factory, assume were recreating this fragment for bundle and restore items.
    if( controllerItems == null )
    {
      restoreItems();
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Copies the item entries into the saved state as well; restoreItems reads them from the
    // arguments, which create() already filled.
    bundleMeUpInto( outState );
  }
  
  /**
   * A child fragment found under the title tag is reused, so fragments the child manager restored
   * are not duplicated. Otherwise a new instance is built from the saved class name and arguments.
   * If no item count was stored, getInt returns 0 and the list stays empty.
   */
  public void restoreItems()
  {
    Bundle sourceBundle = getArguments();
    controllerItems = new ArrayList<ListItem>();

    for( int idx = 0; idx < sourceBundle.getInt(ITEM_COUNT_KEY); ++idx )
    {
      String tabName = sourceBundle.getString("fragmentTitle_" + idx);
      
      Fragment fragment = getChildFragmentManager().findFragmentByTag(tabName);
      if( fragment == null )
      {
        String fragmentClass   = sourceBundle.getString("fragmentClass_" + idx);
        Bundle fragmentArguments = sourceBundle.getBundle("fragmentArgs_" + idx);
        fragment = Fragment.instantiate(getActivity(), fragmentClass, fragmentArguments);
      }
      
      controllerItems.add(new ListItem(tabName, fragment));
    }
  }
  
  /**
   * With two items this writes itemCount 2, then fragmentTitle_0, fragmentClass_0, fragmentArgs_0
   * and the same three keys for index 1. Only the class name and arguments describe each fragment,
   * so a rebuilt fragment starts from its arguments alone.
   */
  public void bundleMeUpInto( Bundle targetBundle )
  {
    targetBundle.putInt(ITEM_COUNT_KEY, controllerItems.size());

    for( int idx = 0; idx < controllerItems.size(); idx++ )
    {
      ListItem tabItem = controllerItems.get(idx);
      targetBundle.putString("fragmentTitle_" + idx, tabItem.title);
      targetBundle.putString("fragmentClass_" + idx, tabItem.fragment.getClass().getName());
      targetBundle.putBundle("fragmentArgs_" + idx, tabItem.fragment.getArguments());
    }    
  }
}
