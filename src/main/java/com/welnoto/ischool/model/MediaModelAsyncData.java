/*
 * Extends MediaModel with a group id and the state and server result of uploading the media as an
 * attachment.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.api.UploadAttachResult;

public class MediaModelAsyncData extends MediaModel {

    public Long groupId;

    /**
     * A boxed Boolean set to false at creation, so it is non-null until code assigns null.
     */
    public Boolean isUpLoadSuccessfully = false;

    public ApiDataResult<UploadAttachResult> upLoadResult;
}
