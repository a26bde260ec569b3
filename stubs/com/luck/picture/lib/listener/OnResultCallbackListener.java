// Stand-in (stubs/) for the PictureSelector gallery, which no registry serves: what the user picked.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {

    void onResult(List<T> result);

    void onCancel();
}
