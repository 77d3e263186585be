package com.jalbenia.yixian.wisdomtravel.bean;

import com.jalbenia.yixian.wisdomtravel.http.convert.ApiResponse;

/**
 * Answer of a volunteer profile change; errMsg carries the text shown.
 */
public class ModifyVolunteerBean extends ApiResponse {
}
