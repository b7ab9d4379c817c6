/*
 * Uploads an avatar image in a background task and turns the server's XML reply into the stored
 * path of the new photo, returned in a CVarContainer under "path".
 */
package Requests;

import android.content.Context;
import android.widget.ProgressBar;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import worker.UploadATask;

public class AvatarUploader extends BaseXmlRequest {
    public void Upload(Context context, String file, ProgressBar progress)
    {
        requestType = Core.REQUEST_UPLOAD_AVA;

        UploadATask uTask = new UploadATask(context, Core.REQUEST_UPLOAD_AVA, progress);

        // This object receives both the success and the error result of the task.
        uTask.addOkCallback(this);
        uTask.addErrorCallback(this);

        uTask.execute(file);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse response) {
        CVarContainer cv = new CVarContainer(response.requestType);

        // Only the first photo element is read; a reply without one makes el null, so getAttribute
        // throws.
        NodeList imgNL = response.answerData.getElementsByTagName("photo");

        Element el = (Element) imgNL.item(0);

        String path = el.getAttribute("path");

        cv.push("path", path);

        return cv;
    }
}
