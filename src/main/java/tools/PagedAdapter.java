/*
 * Binds a paged request to a ListView: it subscribes for ok and new-item results, starts the
 * request, and shows a footer while more pages may follow. When scrolling reaches the last row it
 * asks for the next page; when the request reports none left it removes the footer.
 */
package tools;

import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import data.ErrorResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

public class PagedAdapter implements IRequestCallback
{
	private BasePagedRequest request;
	private ArrayAdapter adapter;
	private ListView view;
	private LinearLayout footer;

	public PagedAdapter(BasePagedRequest req, ArrayAdapter adapt, ListView lstvw, LinearLayout foot)
	{
		request = req;
		adapter = adapt;
		view = lstvw;
		footer = foot;
		
		request.addOnOkCallback(this);
		request.addOnNewCallback(this);
		request.start();          
		// The footer is added before setAdapter, which older ListView versions require.
		view.addFooterView(footer);
		
		view.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) 
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				if(visibleItemCount > 0)
				{
					// The last row is visible, footer included; e.g. first 5 plus 10 visible
					// equals a total of 15.
					if(firstVisibleItem + visibleItemCount == totalItemCount)
					{
						if(request.hasNext()) request.getNext();      
					}
				}
			}
		});
		view.setAdapter(adapter);          		
	}

	@Override
	public void onRequestOk(BaseRequestData data) 
	{	
		if(!request.hasNext())
		{
			// The count check stops a second removal once the footer is gone.
			if(view.getFooterViewsCount()>0) view.removeFooterView(footer);      
		}
		adapter.notifyDataSetChanged();		
	}

	@Override
	public void onNewItems(BaseRequestData data) 
	{						
		adapter.notifyDataSetChanged();			
	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		
	}
}
