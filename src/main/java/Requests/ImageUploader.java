/*
 * Uploads a photo in a background task and returns the first picture that the XML reply describes.
 */
package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import core.Core;

import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;

import worker.UploadTask;

public class ImageUploader extends BaseXmlRequest {
    public void Upload(Context context, String file, ProgressBar progress)
    {
        requestType = Core.REQUEST_UPLOADPHOTO;

        UploadTask uTask = new UploadTask(context, Core.REQUEST_UPLOADPHOTO, progress);

        // The task reports both success and failure back to this object.
        uTask.addOkCallback(this);
        uTask.addErrorCallback(this);

        uTask.execute(file);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // UPicture.ParsePhotos turns the reply into a list; only its first entry is kept, and an
        // empty list yields null.
        ArrayList <UPicture> uPics = UPicture.ParsePhotos(Core.REQUEST_UPLOADPHOTO, based.answerData );

        if(uPics.size()>0)
        {
             return uPics.get(0);
        }
        else
        {
             return null;
        }
    }
}
