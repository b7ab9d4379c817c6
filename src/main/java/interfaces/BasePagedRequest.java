/*
 * Loads a server list page by page over Volley and reports each outcome to registered
 * IRequestCallback listeners. start requests the current page, and getNext requests the following
 * page only while the server's total exceeds the items held and no page request is pending.
 * onResponse reads the XML answer and acts on its code: it stores the session, tracks the total,
 * triggers refresh, or reports failure. Subclasses supply the endpoint name, params, parsing and
 * new-item detection, and their parseResponse appends to the shared dataArray and ids, as the undo
 * step in onResponse assumes.
 */
package interfaces;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.ErrorResponse;
import data.RequestParam;
import data.XmlResponse;

import java.util.ArrayList;
import java.util.HashSet;

import org.w3c.dom.Element;

import tools.ResponseHelper;

public abstract class BasePagedRequest implements Response.Listener<String>, Response.ErrorListener {

	/**
	 * Copied into every ErrorResponse raised here, so a listener shared by several requests can
	 * tell which one failed.
	 */
	public  int requestType;

    /**
     * Last "cnt" attribute the server sent; paging compares against itemsCount instead.
     */
    private int itmsCnt =0;
    public int getItemsCount() {
        return itmsCnt;
    }

	/**
	 * Listeners run in the order they were added, and none are ever removed.
	 */
	ArrayList<IRequestCallback> onRequestOk = new ArrayList<IRequestCallback>();
	ArrayList<IRequestCallback> onNewItems = new ArrayList<IRequestCallback>();
	ArrayList<IRequestCallback> onRequestFail = new ArrayList<IRequestCallback>();
	
	public void addOnOkCallback(IRequestCallback call)
	{
		onRequestOk.add(call);
	}
	public void addOnNewCallback(IRequestCallback call)
	{
		onNewItems.add(call);
	}
	public void addOnFailCallback(IRequestCallback call)
	{
		onRequestFail.add(call);
	}
	
	/**
	 * size() is re-read on every pass, so a listener added during dispatch is also called.
	 */
	private void riseOnOk(BaseRequestData data)
	{
		for(int i=0;i<onRequestOk.size();i++)
			onRequestOk.get(i).onRequestOk(data);		
	}
	
	private void riseOnFail(ErrorResponse answ)
	{
		for(int i=0;i<onRequestFail.size();i++)
			onRequestFail.get(i).onRequestFail(answ);
	}

	/**
	 * Protected, unlike the other two, so subclasses can announce new items themselves.
	 */
	protected void riseOnNew(BaseRequestData data)
	{
		for(int i=0;i<onNewItems.size();i++)
			onNewItems.get(i).onNewItems(data);
	}

	public BasePagedRequest()
	{

	}
	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing the flag lets a later getNext retry after a transport error; -500 marks those
		// errors apart from server codes.
		onAir = false;
		riseOnFail(new ErrorResponse(requestType, -500, error.toString()));
	}

    public ArrayList getData()
    {
        return dataArray;
    }

    protected int itemsCount = 0;

    /**
     * Example: a total of 45 with 20 items held gives true; 45 held gives false.
     */
    public boolean hasNext()
    {
        return (itemsCount > dataArray.size());
    }

    protected int curPage = 0;
    protected ArrayList<BaseRequestData> dataArray = new ArrayList<BaseRequestData>();
    protected ArrayList<RequestParam> params = new ArrayList<RequestParam>();
    protected HashSet<Integer> ids = new HashSet<Integer>();

    public String phpName = "";
    abstract public void findNew(BaseRequestData data);
    abstract public BaseRequestData parseResponse(XmlResponse based);
    abstract public void Init(ArrayList<RequestParam> param);
    /**
     * True while a getNext page request is pending; both response handlers clear it.
     */
    private boolean onAir = false;
    /**
     * curPage is advanced before the call, so after start fetched page 0 the pages go 1, 2, and so
     * on. Example: total 45, 20 held, nothing pending: page 1 is requested.
     */
    public void getNext() {

        if ( (itemsCount>dataArray.size()) && (!onAir) ) {
            onAir = true;
            curPage++;
            request(curPage);
        }
    }
    /**
     * Touches neither curPage nor onAir and skips the hasNext check.
     */
    public void start()
    {
        request(curPage);
    }

    protected void request(int pg)
    {
        String url = "http://frames-server.example/xml/"+phpName+".php?page=" + String.valueOf(pg);

        // Each param is appended as name=value in list order.
        for(int i = 0;i<params.size();i++)
           url += "&"+params.get(i).name + "=" + params.get(i).value;

        // This object is both listener and error listener, so every answer returns through
        // onResponse or onErrorResponse.
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,this,this);

        Core.addRequest(jsObjRequest);
    }

    /**
     * Same query as request but with the key parameter in place of a page number.
     */
    protected void refresh()
    {
        String url = "http://frames-server.example/xml/"+phpName+".php?key=125";

        for(int i = 0;i<params.size();i++)
            url += "&"+params.get(i).name + "=" + params.get(i).value;

        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,this,this);

        Core.addRequest(jsObjRequest);
    }


	@Override
	public void onResponse(String response) {

        onAir = false;
        XmlResponse based = ResponseHelper.getDefaultXmlResponse(requestType, response);
        Element dataEl = based.answerData;

        switch (based.code)
		{
		case -1:
			riseOnFail(new ErrorResponse(requestType, based.code, based.msg));
			break;
        // No break: after storing the session, code 0 is handled exactly like 1111.
        case 0:
			Core.setSid(based.sid, based.pid);

        case 1111:
            // Both attributes must be integers, or parseInt throws.
            int key = Integer.parseInt(dataEl.getAttribute("key"));
            itmsCnt =  Integer.parseInt(dataEl.getAttribute("cnt"));
            if (key == 0) // full
            {

                // The first full answer sets the total. Later, a larger total, e.g. 40 to 45,
                // updates it and calls refresh; a smaller one is ignored.
                if (itemsCount==0)
                    itemsCount = itmsCnt;
                else
                {
                    if (itemsCount<itmsCnt)
                    {
                        itemsCount = itmsCnt;
                        refresh();
                    }
                }

                riseOnOk(parseResponse(based));
            }
            else
            {
                // parseResponse files the items as a page would: undo that, findNew puts the new ones first
                HashSet<Integer> known = new HashSet<Integer>(ids);
                int size = dataArray.size();
                BaseRequestData resp = parseResponse(based);
                ids = known;
                // Example: 40 items held and 5 parsed gives size 45, cut back to 40 before findNew
                // runs.
                dataArray.subList(size, dataArray.size()).clear();
                findNew(resp);
                riseOnNew(resp);
            }

            break;
		// Both codes sign the user out before the failure is reported.
		case 3:
		case 98:
			Core.getInstance().signOut();
			riseOnFail(new ErrorResponse(requestType, based.code, based.msg));
			break;
        default:
			riseOnFail(new ErrorResponse(requestType, based.code, based.msg));
			break;
		}
	}
}
