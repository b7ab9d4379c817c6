/*
 * Pages through the server's startup pictures. parseResponse appends each page to the shared
 * dataArray and records its picture ids in ids. findNew takes a fresh batch, drops pictures whose
 * ids were already recorded and puts the rest at the front.
 */
package Requests;

import core.Core;

import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import data.XmlResponse;

import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;

import java.util.ArrayList;
import java.util.Iterator;

public class RequestBestPic extends BasePagedRequest{
    @Override
    public BaseRequestData parseResponse(XmlResponse response) {

        ArrayList<UPicture> bPs = UPicture.ParsePhotos(response.requestType, response.answerData);

        for(UPicture pic : bPs)
        {
            // Ids are kept as int, so a long id is narrowed.
            ids.add((int) pic.id);
            dataArray.add(pic);
        }

        return new PhotonArray<UPicture>(response.requestType,  bPs);
    }

    @Override
    public void findNew(BaseRequestData data)
    {
        PhotonArray<UPicture> pics = (PhotonArray<UPicture>)data;

        // The iterator removes duplicates from the incoming array itself, so the caller's batch is
        // changed.
        Iterator<UPicture> it = pics.array.iterator();
        while(it.hasNext())
        {
            UPicture pic = it.next();
            if(ids.contains((int) pic.id))
            {
                it.remove();
            }
            else
            {
                ids.add((int) pic.id);
            }
        }

        // Inserting from last to first at index 0 keeps the batch's order: with dataArray [C] and
        // batch [A, B], inserting B gives [B, C], then inserting A gives [A, B, C].
        for(int i=pics.array.size()-1;i>=0;i--)
        {
            dataArray.add(0, pics.array.get(i));
        }
    }

    @Override
    public void Init(ArrayList<RequestParam> prm)
    {
        // Init must run before paging, since it sets the script name and request type and resets
        // the list, count and page.
        phpName = "get_startup_pages";
        requestType = Core.REQUEST_STAR_PIC;
        dataArray.clear();
        itemsCount = 0;
        curPage = 0;
        params.clear();
        // A non-null prm replaces params by reference; with null, the cleared list stays.
        if(prm!=null)
            params = prm;
    }
}
