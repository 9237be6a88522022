/*
 * Full-screen dialog that loads an image from a path, lets the user crop and rotate it, and when
 * saving writes the merged bitmap back to the same path. newInstance keeps the path and listener
 * on fields, not in the arguments. onViewCreated takes the crop aspect ratio from the current
 * image type and wires the buttons. On first creation it waits for the first layout pass, then
 * sets the crop aspects and loads the bitmap. Half a second later it shows the background and
 * clicks the crop button to enter crop mode. Saving runs in an AsyncTask that reports the path
 * through ResultListener and then dismisses.
 */
package com.naver.plug.cafe.ui.profile.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.naver.glink.android.sdk.GlinkScreenHelper;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.parent.plugfragment.DialogFragmentView;
import com.naver.plug.cafe.util.DebugLogger;
import com.naver.plug.cafe.util.SafeClickListener;

import java.io.File;

public class ImageEditDialogFragmentView extends DialogFragmentView {

    ImageEditView imageEditView;
    private View layoutImageEdit;
    View layoutBg;

    View cropButton;
    private View saveButton;

    /**
     * Taken from the image type in onViewCreated and applied to the crop rectangle once the edit
     * view has been laid out.
     */
    private int aspectX;
    private int aspectY;

    /**
     * Used both as the file to load and as the file the edited bitmap overwrites on save.
     */
    private String imagePath;

    private ResultListener listener;

    /**
     * onSaved receives the path that was written; onCancelled is called by cancel() and
     * dismissWithResult(), but not by the close button.
     */
    public interface ResultListener {
        void onSaved(String path);

        void onCancelled();
    }

    public static ImageEditDialogFragmentView newInstance(Context context, String imagePath, ResultListener listener) {
        Bundle args = new Bundle();

        ImageEditDialogFragmentView fragmentView = new ImageEditDialogFragmentView(context);
        fragmentView.setArguments(args);

        // Stored on fields rather than in the arguments, so only this instance carries them; a
        // null path makes onViewCreated dismiss right away.
        fragmentView.imagePath = imagePath;
        fragmentView.listener = listener;

        return fragmentView;
    }

    public ImageEditDialogFragmentView(Context context) {
        super(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setBackgroundColor(getResources().getColor(R.color.viewer_bg));
    }

    @Override
    protected void applyWindowParams(WindowManager.LayoutParams layoutParams) {
        super.applyWindowParams(layoutParams);
        if (layoutParams != null) {
            // Stretches the dialog window to fill the screen in both directions.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_image_edit, null, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        DebugLogger.getInstance().info(getClass().getSimpleName() + ": Hi");
        super.onViewCreated(view, savedInstanceState);
        // Without a path there is nothing to edit, so the dialog closes before any views are
        // wired.
        if (imagePath == null) {
            dismiss();
            return;
        }
        // The type comes from the static ImageEditView.currentImageType; it sets both the crop
        // aspect ratio and the edit view's type.
        ImageEditView.ImageType type = ImageEditView.ImageType.findImageType(ImageEditView.currentImageType);
        aspectX = type.getAspectX();
        aspectY = type.getAspectY();

        layoutBg = view.findViewById(R.id.layoutBg);
        layoutImageEdit = view.findViewById(R.id.layoutImageEdit);
        imageEditView = view.findViewById(R.id.imgDrawingPicture);
        imageEditView.setType(type);
        // Hidden until the delayed step in loadImage makes it visible.
        layoutBg.setVisibility(View.INVISIBLE);

        cropButton = view.findViewById(R.id.tvSetCrop);
        final View doCropButton = view.findViewById(R.id.tvDoCrop);
        final View cancelCropButton = view.findViewById(R.id.tvCancelCrop);
        saveButton = view.findViewById(R.id.tvSave);

        final View closeButton = view.findViewById(R.id.tvClose);
        final View rotateButton = view.findViewById(R.id.tvRotate);

        final View bottomCropMenu = view.findViewById(R.id.layoutBottomCropMenu);
        final View bottomMenu = view.findViewById(R.id.layoutBottomMenu);
        final View topMenu = view.findViewById(R.id.layoutTopMenu);

        cropButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View _view) {
                // Entering crop mode needs a loaded image; otherwise a toast is shown and the
                // menus stay as they are.
                if (!imageEditView.isImageReady()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                imageEditView.setEditMode(ImageEditView.MODE_CROP);
                bottomCropMenu.setVisibility(View.VISIBLE);
                bottomMenu.setVisibility(View.GONE);
                topMenu.setVisibility(View.INVISIBLE);
            }
        });

        doCropButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View _view) {
                // After cropping, the normal menus come back and the save button is made visible
                // before returning to normal mode.
                imageEditView.crop();
                bottomCropMenu.setVisibility(View.GONE);
                bottomMenu.setVisibility(View.VISIBLE);
                topMenu.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                imageEditView.setEditMode(ImageEditView.MODE_NORMAL);
            }
        });

        cancelCropButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View _view) {
                // If nothing has been edited yet, cancelling the crop closes the whole dialog;
                // otherwise it only leaves crop mode and keeps earlier edits.
                if (!imageEditView.isEdited()) {
                    dismiss();
                } else {
                    bottomCropMenu.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                    topMenu.setVisibility(View.VISIBLE);
                    imageEditView.setEditMode(ImageEditView.MODE_NORMAL);
                }
            }
        });

        saveButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // An unedited image is not rewritten; the dialog closes through dismissWithResult,
                // which reports onCancelled.
                if (imageEditView.isEdited()) {
                    saveImage();
                } else {
                    dismissWithResult();
                }
            }
        });

        closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Closes without calling the listener, unlike cancel().
                dismiss();
            }
        });

        rotateButton.setOnClickListener(v -> imageEditView.rotate());

        // When state is being restored, no load is scheduled here.
        if (savedInstanceState == null) {

            imageEditView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener makes this run once; by then the edit view has been
                    // laid out, so the crop aspects and the image are applied to a sized view.
                    imageEditView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    imageEditView.setCropRectAspects(aspectX, aspectY);
                    loadImage(imagePath);
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Only on tablets, and only when the new orientation differs from the window's
        // screenOrientation, does the change reach the base class; all other configuration changes
        // are ignored here.
        if (GlinkScreenHelper.isTablet() && newConfig.orientation != getWindowParam().screenOrientation) {
            super.onConfigurationChanged(newConfig);
        }
    }

    private void loadImage(String imagePath) {
        Bitmap originalImage = ImageFiles.loadBitmap(getContext(), imagePath);
        // An unreadable path yields a null bitmap, which shows an error toast and closes the
        // dialog.
        if (originalImage == null) {
            Toast.makeText(getContext(), getContext().getString(R.string.photo_upload_error), Toast.LENGTH_SHORT).show();
            dismiss();
            return;
        }

        setBitmapImage(originalImage);
        imageEditView.initImage();

        layoutImageEdit.invalidate();

        // show the background and enter crop mode after a short delay
        new Handler().postDelayed(() -> {
            layoutBg.setVisibility(View.VISIBLE);
            // performClick goes through the crop button's listener, so the same readiness check
            // and error toast apply.
            cropButton.performClick();
        }, 500);
    }

    private void setBitmapImage(Bitmap originalImage) {
        imageEditView.setBitmap(originalImage);
    }

    private void saveImage() {
        new SaveImageTask().execute();
    }

    /**
     * Dismisses first and then reports onCancelled, the same as cancel().
     */
    public void dismissWithResult() {
        dismiss();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void cancel() {
        dismiss();
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // The edit view's resources are released before the base class tears down the view.
        imageEditView.release();
        super.onDestroyView();
    }

    /**
     * An inner, non-static task, so it reads imagePath, imageEditView and the listener of the
     * enclosing dialog.
     */
    class SaveImageTask extends AsyncTask<Void, Void, String> {

        private Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The merged bitmap is taken on the UI thread before the background work starts, so
            // doInBackground only writes it out.
            bitmap = imageEditView.getMergedBitmap();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Without a bitmap, nothing is written and onPostExecute passes null to onSaved.
            if (bitmap == null) return null;

            String storage = Environment.getExternalStorageDirectory().getAbsolutePath();
            String base = storage + File.separator + "plug";
            File file = new File(base);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The output goes to imagePath, replacing the source file that was loaded.
            String path = imagePath;

            ImageFiles.saveBitmap(path, bitmap);
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // The listener is notified before dismiss, and only if one was given.
            if (ImageEditDialogFragmentView.this.listener != null) {
                ImageEditDialogFragmentView.this.listener.onSaved(path);
            }
            dismiss();
        }
    }
}
