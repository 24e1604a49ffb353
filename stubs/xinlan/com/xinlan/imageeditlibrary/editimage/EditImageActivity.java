// Stand-in for the xinlan image editor's EditImageActivity (com.xinlan.imageeditlibrary.editimage), written from the
// project's callers; it is not the library's code. It edits nothing: it returns at once with RESULT_OK, the caller's
// extras and "image_is_edit" false, so the input image stays as it is.
package com.xinlan.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EditImageActivity extends Activity {
    public static final String IMAGE_IS_EDIT = "image_is_edit";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        if (getIntent() != null && getIntent().getExtras() != null) {
            result.putExtras(getIntent().getExtras());
        }
        result.putExtra(IMAGE_IS_EDIT, false);
        setResult(RESULT_OK, result);
        finish();
    }
}
