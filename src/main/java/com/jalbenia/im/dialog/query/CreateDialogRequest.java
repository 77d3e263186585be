/*
 * Builds the POST parameters for creating a dialog, copying name, photo, type code, occupants and
 * custom fields from a QBChatDialog.
 */
package com.jalbenia.im.dialog.query;

import android.text.TextUtils;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.rest.RestRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateDialogRequest extends BaseDialogQuery
{
    private QBChatDialog dialog;

    public CreateDialogRequest(QBChatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void setParams(RestRequest request) {
        // The base parameters are put first, and the dialog fields below are added to the same
        // map.
        super.setParams(request);
        Map params = request.getParameters();
        // With a null dialog, only the base parameters are sent. Otherwise getType must be
        // non-null.
        if (dialog != null) {
            if (dialog.getName() != null) {
                params.put("name", dialog.getName());
            }
            if (dialog.getPhoto() != null) {
                params.put("photo", dialog.getPhoto());
            }
            params.put("type", dialog.getType().getCode());

            List<String> occupantsList = dialog.getOccupants();
            // Occupants are joined with commas, so ["12","34"] becomes "12,34". An empty or null
            // list adds no occupants_ids key.
            if (occupantsList != null && occupantsList.size() > 0) {
                params.put("occupants_ids", TextUtils.join(",", occupantsList));
            }
            HashMap<String, Object> customData = dialog.getCustomData() != null ? dialog.getCustomData().getFields() : null;
            if (customData != null) {
                for (String key : customData.keySet()) {
                    Object object = customData.get(key);
                    // List values are comma-joined like occupants. Any other value has toString
                    // called on it, so it must be non-null.
                    if (object instanceof List) {
                        putValue(params, key, TextUtils.join(",", (List) object));
                    } else {
                        putValue(params, key, object.toString());
                    }
                }
            }
        }
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.POST);
    }


}
