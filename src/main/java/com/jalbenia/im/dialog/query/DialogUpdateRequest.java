/*
 * Builds a PUT to chat/Dialog/<dialog id> that updates a dialog. Name, photo and an optional nick
 * name come first, then update rules from the builder, then the dialog's custom fields.
 */
package com.jalbenia.im.dialog.query;

import android.text.TextUtils;

import com.jalbenia.im.dialog.model.QBChatDialog;

import internet.RestMethod;
import internet.request.GenericQueryRule;
import internet.request.QBRequestUpdateBuilder;
import internet.request.QueryRule;
import internet.rest.RestRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogUpdateRequest extends BaseDialogQuery {

    /**
     * Set only by the three-argument constructor. When it is null or empty, no nick_name parameter
     * is sent.
     */
    private String nickName;
    private final QBRequestUpdateBuilder builder;
    private final QBChatDialog dialog;

    public DialogUpdateRequest(QBChatDialog dialog, QBRequestUpdateBuilder builder) {
        this.dialog = dialog;
        this.builder = builder;
    }

    public DialogUpdateRequest(QBChatDialog dialog,String nickname,QBRequestUpdateBuilder builder) {
        this.dialog = dialog;
        this.nickName =nickname;
        this.builder = builder;
    }

    @Override
    protected void setParams(RestRequest request) {
        super.setParams(request);
        // dialog must be non-null, because this method and getUrl both read it without a check.
        Map<String, Object> params = request.getParameters();

        if (dialog.getName() != null) {
            params.put("name", dialog.getName());
        }
        if (dialog.getPhoto() != null) {
            params.put("photo", dialog.getPhoto());
        }

        if (!TextUtils.isEmpty(nickName))
        {
            params.put("nick_name", nickName);
        }

        if (builder != null) {
            // Given the two casts, the rules list must really be an ArrayList whose items are
            // QueryRule.
            ArrayList<GenericQueryRule> rules = (ArrayList<GenericQueryRule>) builder.getRules();
            for (GenericQueryRule genericRule : rules) {
                QueryRule rule = (QueryRule) genericRule;
                String key = rule.getRulesAsRequestParamUpdateQuery();
                String value = rule.getRuleAsRequestValue();
                Object object = params.get(key);
                // Rules that map to the same key are merged with a comma: two rules giving key k
                // the values 5 and 7 leave k = "5,7". A rule key equal to name or photo is
                // appended to that value too.
                if (object != null){
                    params.put(key, object+","+value);
                } else {
                    params.put(key, value);
                }
            }
        }

        // Custom fields are added last, after the rule values. Lists are comma-joined, and other
        // values must be non-null for toString.
        HashMap<String, Object> customData = dialog.getCustomData() != null ? dialog.getCustomData().getFields() : null;
        if (customData != null) {
            for (String key : customData.keySet()) {
                Object object = customData.get(key);
                if (object instanceof List) {
                    putValue(params, key, TextUtils.join(",", (List) object));
                } else {
                    putValue(params, key, object.toString());
                }
            }
        }
    }

    @Override
    public String getUrl() {
        return buildQueryUrl("chat", "Dialog",dialog.getDialogId());
    }

    @Override
    protected void setMethod(RestRequest request) {
        request.setMethod(RestMethod.PUT);
    }
}
