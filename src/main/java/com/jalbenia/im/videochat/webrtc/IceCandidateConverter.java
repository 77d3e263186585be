/*
 * Converts between a list of WebRTC ICE candidates and a JSON array in which each candidate is an
 * object. That object holds the candidate's SDP text, SDP mid and m-line index under the key names
 * from QBSignalingSpec.QBCandidate. transform and fromJson are inverses of each other, and both
 * keep the candidates in their original order.
 */
package com.jalbenia.im.videochat.webrtc;

import com.jalbenia.im.chat.transform.Transformer;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;

public class IceCandidateConverter implements Transformer {
    @Override
    public Object transform(Object objectsMap) {
        List<IceCandidate> candidates = (List<IceCandidate>) objectsMap;
        JSONArray jsonCandidatesArray = new JSONArray();

        for (IceCandidate candidate : candidates) {
            JSONObject jsonIceCandidate = new JSONObject();
            try {
                jsonIceCandidate.put(
                        QBSignalingSpec.QBCandidate.CANDIDATE_DESC.getValue(), candidate.sdp);
                jsonIceCandidate.put(
                        QBSignalingSpec.QBCandidate.SDP_MID.getValue(), candidate.sdpMid);
                jsonIceCandidate.put(
                        QBSignalingSpec.QBCandidate.SDP_MLINE_INDEX.getValue(),
                        candidate.sdpMLineIndex);
            } catch (JSONException e) {/*ignore*/}
            // Appended even if a put failed, so the array always has exactly one entry per
            // candidate.
            jsonCandidatesArray.put(jsonIceCandidate);
        }
        return jsonCandidatesArray;
    }

    public Object fromJson(Object jsonIceCandidates) {
        JSONArray jsonObjectsArray = (JSONArray) jsonIceCandidates;
        List<IceCandidate> iceCandidates = new LinkedList<>();

        for (int i = 0; i < jsonObjectsArray.length(); i++) {
            // Each array element must be a JSON object; missing fields fall back to the opt
            // defaults, an empty string for text and 0 for the index.
            JSONObject objectValue = jsonObjectsArray.optJSONObject(i);
            String candidateDesc = objectValue.optString(QBSignalingSpec.QBCandidate.CANDIDATE_DESC.getValue());

            String sdpMid = objectValue.optString(QBSignalingSpec.QBCandidate.SDP_MID.getValue());

            int sdpMLineIndex = objectValue.optInt(QBSignalingSpec.QBCandidate.SDP_MLINE_INDEX.getValue());

            // IceCandidate takes mid, index, then SDP, an order that differs from the JSON field
            // order.
            IceCandidate candidate = new IceCandidate(sdpMid, sdpMLineIndex, candidateDesc);
            iceCandidates.add(candidate);
        }
        return iceCandidates;
    }
}
