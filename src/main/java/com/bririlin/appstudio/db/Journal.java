package com.bririlin.appstudio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bririlin.appstudio.AppStudioCore;
import com.bririlin.appstudio.util.Log;
import com.bririlin.appstudio.view.FeaturedItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A list row wrapping one Issue, with flags that tell the view whether to draw a year header,
 * close a year group or offer "show more".
 */
public class Journal extends FeaturedItem {
	private final static String TAG = "Journal";
	public final static int MAX_ITEMS = 3;
	
	public boolean hasHeader = false;
	public boolean isLast = false;
	public boolean showMoreEnabled = false;
	
	public Journal(Issue pIssue){
		super(pIssue, null);
	}
	
	/**
	 * Returns the non-deleted issues in reverse-chronological order, grouped by year.
	 * Past years are limited to MAX_ITEMS entries, with the last one flagged for "show more".
	 * 
	 * @return A reverse-chronological list of issues, or the entries gathered so far if an error occurs
	 */
	public static List<Journal> allJournals() {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		
		Cursor cursor = null;
		List<Journal> data = new ArrayList<Journal>();
		
		try{
			String sql = "SELECT * FROM Issue WHERE isDeleted='0' ORDER BY publishedDate DESC";
			cursor = db.rawQuery(sql, null);
			
			int preYear = 0;
			boolean headerEnabled = false;
			int count =0;
			
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int nowYear = calendar.get(Calendar.YEAR);
			
			while (cursor.moveToNext()) {
				Issue issue = new Issue();
				issue.populateFromCursor(db, cursor);
				int published = issue.getPublishedYear();
				
				// A header starts each new year group; preYear 0 marks the first row, so the first
				// issue always gets one.
				headerEnabled= preYear != 0 &&  preYear==published? false : true;//if the year changed
				
				if (headerEnabled){
					count = 0;
					if (data.size()>0){
						// The previous row closed its year group, so it is flagged as the last of
						// that group.
						data.get(data.size()-1).isLast = true;
					}
				}
				
				count++;
				
				// Past years keep only their first MAX_ITEMS rows, e.g. 5 issues from last year
				// give 3 rows; the current year is never trimmed.
				if(count>MAX_ITEMS && nowYear != published ){//show sepparate yearly view, do not use this home or section ribbon journal view
					if(count>MAX_ITEMS){
						Journal prej = data.get(data.size()-1);
						boolean f = prej.mIssue.getPublishedYear()==published;
						// Only the kept row of the same year gets "show more", so it lands on the
						// third row of that year.
						if(f)prej.showMoreEnabled = true;
					}
				}else{
					Journal issueItem = new Journal(issue);
					issueItem.hasHeader = headerEnabled;
					data.add(issueItem);
				}
				preYear = published;
			}
			// The final row closes the oldest year group.
			if(data.size()>0)data.get(data.size()-1).isLast = true;
			
		}catch (Throwable t){
			Log.w(TAG,"Failed to journals issues", t);
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}
	
	 public int getPublishedYear(){
		  Calendar calendar  = Calendar.getInstance();
		  calendar.setTime(this.mIssue.publishedDate);
		  return calendar.get(Calendar.YEAR);
	 }
	
	public static List<Journal> allJournals(int year) {
		SQLiteDatabase db = AppStudioCore.getInstance().getReadableDatabase();
		
		Cursor cursor = null;
		List<Journal> data = new ArrayList<Journal>();
		
		// From midnight starting 1 January up to, not including, midnight starting the next year.
		Date sDate = new Date(year-1900,0,1);
		Date eDate = new Date(year+1-1900,0,1);
		try{
			String sql = "SELECT * FROM Issue WHERE isDeleted='0' AND publishedDate < ? AND publishedDate >= ? ORDER BY publishedDate DESC";
			cursor = db.rawQuery(sql, new String[]{""+eDate.getTime(), "" +sDate.getTime()});

			int count =0;
			while (cursor.moveToNext()) {
				
				// The first MAX_ITEMS rows of the year are skipped and only the rest are returned.
				if (count >= MAX_ITEMS){
					Issue issue = new Issue();
					issue.populateFromCursor(db, cursor);
					Journal p = new Journal(issue);
					p.hasHeader = false;
					p.isLast = false;
					p.showMoreEnabled = false;
					data.add(p);
				}
				count++;
			}
			
			// Only the final row closes the group; an empty year leaves the list empty.
			if(data.size()>0)data.get(data.size()-1).isLast = true;

		}catch (Throwable t){
			Log.w(TAG,"Failed to query journals ", t);
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return data;
	}
	
}
