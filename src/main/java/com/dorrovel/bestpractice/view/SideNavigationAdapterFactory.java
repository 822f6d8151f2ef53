package com.dorrovel.bestpractice.view;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorrovel.bestpractice.R;
import com.selvevio.android.db.DatabaseException;
import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.constants.PageOrientation;
import com.bririlin.appstudio.db.Page;
import com.bririlin.appstudio.db.Section;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This factory class returns instance of {@link SideNavigatorAdapter} type object. 
 *
 */
public class SideNavigationAdapterFactory implements SideNavigatorView.AdapterFactory {

    /**
     * A String constant used to set section title to data map of the adapter.
     * Obtained using {@link Section} type object.  
     */
    public static final String SECTION_TITLE = "SECTION_TITLE";
    
    /**
     * A String constant used to set section id to data map of the adapter.
     * Obtained using {@link Section} type object.
     */
    public static final String SECTION_ID = "SECTION_ID";
    
    /**
     * A String constant used to set page title to data map of the adapter.
     * Obtained using {@link Page} type object.
     */
    public static final String PAGE_TITLE = "PAGE_TITLE";
    
    /**
     * A String constant used to set the {@link Page} object itself to data map of the adapter.
     */
    public static final String PAGE_ID = "PAGE_ID";
    
    /**
     * {@inheritDoc}
     */
    @Override
    public SideNavigatorAdapter getAdapter(final Context context, final List<Page> pages, final Uri[] thumbnailUris, final PageOrientation orientation) {
               
        List<Map<String, String>>groupDataList = new ArrayList<Map<String, String>>();
        List<List<Map<String,Object>>> childDataList = new ArrayList<List<Map<String,Object>>>();
        
        
        // A new group starts whenever the section id changes from the previous page, so pages must
        // be ordered by section. For example, pages in sections 1, 1, 2, 1 give three groups.
        long section = -1;
        try { 
            // The lazy refreshes run inside one transaction, and endTransaction in finally closes
            // it even after a failure.
            getDatabase().beginTransaction();
            for (Page p : pages) {
                p.refreshIfLazy(getDatabase());
                Section s = p.getSection();
                s.refreshIfLazy(getDatabase());              
                
                if (section != s.getId()) {
                    section = s.getId();                    
                    
                    Map<String, String> groupMap = new HashMap<String, String>();
                    groupDataList.add(groupMap );
                    groupMap.put(SECTION_TITLE, s.getTitle());
                    groupMap.put(SECTION_ID, s.getId().toString());
                }               
            }                
            getDatabase().setTransactionSuccessful();
        } catch (DatabaseException e) {           
            // A refresh failure stops the loop, so later pages may have no group while the second
            // loop still builds children for them.
            e.printStackTrace();
        } finally {
            getDatabase().endTransaction();
        }
        
        
        // The second loop repeats the same section changes so each child list lines up by index
        // with its group.
        section = -1;
        List<Map<String,Object>> childMapList = new ArrayList<Map<String,Object>>();
                
        for (Page p : pages) {
            if (section != p.getSection().getId()) {
                section = p.getSection().getId();
                
                childMapList = new ArrayList<Map<String,Object>>();
                childDataList.add(childMapList); 
            }
            
            Map <String,Object> childMap = new HashMap <String,Object>();             
            
            childMap.put(PAGE_TITLE, p.getFirstContentTitle(getDatabase()).toString());
            // Under PAGE_ID the map holds the Page object itself, not its identifier.
            childMap.put(PAGE_ID, p);
            
            childMapList.add(childMap);
        }
                
        return new SideNavigatorAdapter(context, groupDataList, R.layout.tablet_expandable_list_section,
                new String[] {SECTION_TITLE}, new int[] {R.id.navigation_list_section_title}, childDataList,
                R.layout.tablet_expandable_list_member, new String[] {PAGE_TITLE}, new int[] {R.id.navigation_list_member_title});
    }

    /**
     * This method obtains the readable database from
     * the application core singleton handle.
     * 
     * @return {@link SQLiteDatabase} - Return the database handle.
     */
    @Override
    public SQLiteDatabase getDatabase() {
        return AppStudioCore.getInstance().getReadableDatabase();
    }
}
