/*
 * Upload response that returns the attachment ids as one comma-separated string rather than a
 * list.
 */
package com.valteza.api.bean.bbs;

import com.valteza.api.bean.Result;

public class UploadAttsResult extends Result {
    public String ids; // "27,28"
}
