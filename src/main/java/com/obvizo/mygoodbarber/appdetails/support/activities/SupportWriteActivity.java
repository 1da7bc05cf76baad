/*
 * Lets a user write a support message, either a reply inside an existing thread or a new thread
 * with its own topic, optionally with a picked and resized image attached. onCreate reads the
 * thread, webzine and login extras from the launching Intent and wires up the cancel, send and
 * upload controls. Picking an image goes through the storage permission check, the gallery picker
 * and a size dialog before ResizeImageTask runs. Sending builds a SubmitThreadPost from the form
 * and hands it to SubmitThreadTask, with alreadySending guarding against a second submit. Both
 * tasks are given this activity, and the public methods below are not called from within this
 * file.
 */
package com.obvizo.mygoodbarber.appdetails.support.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.appdetails.support.data.SubmitThreadTask;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.data.model.SubmitThreadPost;
import com.obvizo.mygoodbarber.common.data.model.SupportThread;
import com.obvizo.mygoodbarber.common.data.model.Webzine;
import com.obvizo.mygoodbarber.common.data.network.ResizeImageTask;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.PermissionsUtils;
import com.obvizo.v2.core.common.views.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SupportWriteActivity extends Activity {
    /**
     * Null when opening a new conversation; when set, the topic field is hidden and the thread's
     * subject is used for both the title and the post.
     */
    private SupportThread thread;
    private Webzine webzine;
    private LoginInfo loginInfo;

    private Toast fillToast;
    private String filePath;
    /**
     * JPEG bytes of the resized picture, filled by setByteImage; while it stays null the post is
     * sent without an attachment.
     */
    private byte[] byteImage;
    private String returnTo;
    /**
     * Set when a submission starts so that repeated taps on send cannot create duplicate posts;
     * only setAlreadSending clears it.
     */
    private boolean alreadySending;

    private ArrayList<Webzine> webzines;

    /**
     * The toast is built in onCreate without calling show() and is kept in fillToast to be shown
     * later, which is what this lint suppression covers.
     */
    @SuppressLint("ShowToast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygb_support_activity_write);
        UiUtils.setStatusBarColor(this);

        Intent intent = getIntent();
        thread = intent.getParcelableExtra("mygb.THREAD");
        GBLog.d(getClass().getName(), "thread value:" + thread);
        webzine = intent.getParcelableExtra("mygb.WEBZINE");
        webzines = intent.getParcelableArrayListExtra("mygb.WEBZINES");
        loginInfo = intent.getParcelableExtra("mygb.LOGIN_INFO");
        returnTo = intent.getStringExtra("mygb.RETURN_TO");

        // Cancel button
        LinearLayout buttonLeft = findViewById(R.id.navbar_button_left);
        UiUtils.prepareNavbarButton(buttonLeft, -1, R.string.button_cancel);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // dim-on-press feedback.
        buttonLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(v);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(v);
                        break;
                }
                return false;
            }
        });

        TextView title = findViewById(R.id.navbar_title_text);
        if (thread != null)
            title.setText(UiUtils.beautifyNavbarString(thread.getSubject()));
        else
            title.setText(UiUtils.beautifyNavbarString(getString(R.string.contact_support)));
        UiUtils.beautifyNavbarTitle(title);

        // Send button
        final LinearLayout buttonRight = findViewById(R.id.navbar_button_right);
        UiUtils.prepareNavbarButton(buttonRight, -1, R.string.button_send);
        final TextView sujetText = findViewById(R.id.support_topic);
        if (thread != null)
            sujetText.setVisibility(View.GONE);
        final TextView messageText = findViewById(R.id.support_message);

        // One Toast instance is reused for every validation and error message instead of creating
        // a new one on each tap.
        fillToast = Toast.makeText(SupportWriteActivity.this, R.string.provide_topic_or_message, Toast.LENGTH_SHORT);
        fillToast.setGravity(Gravity.TOP, 0, UiUtils.dpToPixels(50, SupportWriteActivity.this));

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply needs only a message because the topic comes from the thread; a new
                // thread needs both, so topic "Login" with an empty message shows the toast and
                // sends nothing.
                if (thread != null) {
                    if (!messageText.getText().toString().isEmpty())
                        sendMessage();
                    else
                        fillToast.show();
                } else {
                    if (sujetText.getText().toString().isEmpty() || messageText.getText().toString().isEmpty())
                        fillToast.show();
                    else
                        sendMessage();
                }
            }
        });

        buttonRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(v);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(v);
                        break;
                }
                return false;
            }
        });

        findViewById(R.id.upload_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the picker is not opened here;
                // onRequestPermissionsResult opens it once the grant arrives.
                if(PermissionsUtils.isStoragePermissionGranted()){
                    startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 7777);
                } else {
                    PermissionsUtils.requestStoragePermissionFromActivity(SupportWriteActivity.this);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7777 matches the request code used by both picker launches; other results and cancelled
        // picks are ignored.
        if (requestCode == 7777 && resultCode == RESULT_OK) {
            final Uri imageLocation = data.getData();
            if (imageLocation != null) {
                // The index of the tapped entry, not its label, is passed on as the resize option,
                // so reordering image_size_array changes which value ResizeImageTask receives for
                // each label.
                new AlertDialog.Builder(this).setTitle(R.string.image_size).setItems(R.array.image_size_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resizeImage(which, imageLocation);
                    }
                }).create().show();
            }
        }
    }

    private void resizeImage(int options, Uri imageLocation) {
        // The progress circle shown here is hidden again by setByteImage, which does so even when
        // it receives a null bitmap.
        UiUtils.showProgressCircle(this);
        new ResizeImageTask(this, imageLocation).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, options);
    }

    private void sendMessage() {
        if (!alreadySending) {
            // Both navbar buttons are disabled so the user can neither cancel nor resend while the
            // task runs.
            findViewById(R.id.navbar_button_right).setClickable(false);
            findViewById(R.id.navbar_button_left).setClickable(false);
            alreadySending = true;
            SubmitThreadPost post = new SubmitThreadPost();
            // Thread id "0" is sent for a new conversation, and also when an existing thread has
            // no id.
            post.setIdThread(thread != null && thread.getIdThread() != null ? thread.getIdThread() : "0");
            TextView sujetText = findViewById(R.id.support_topic);
            // For a reply the stored subject is used, and the hidden topic field is ignored.
            if (thread != null)
                post.setSujet(thread.getSubject());
            else
                post.setSujet(sujetText.getText().toString());
            post.setMessage(((TextView) findViewById(R.id.support_message)).getText().toString());
            post.setIdUser(loginInfo.getUserId());
            post.setIdWebzine(webzine.getWebzineId());
            // The attachment and filename are set only when a resized image exists.
            if (byteImage != null) {
                post.setAttachement(byteImage);
                post.setFilename(filePath);
            }
            new SubmitThreadTask(this, webzine).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, post);
        }
    }

    /**
     * Clears or sets the send guard from outside this class, so that sendMessage can submit again.
     */
    public void setAlreadSending(boolean alreadySending) {
        this.alreadySending = alreadySending;
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    private void navigateUp() {
        finish();
        UiUtils.backTransition(this);
    }

    /**
     * Compresses the bitmap at JPEG quality 100 into memory; a null bitmap keeps any earlier image
     * but still hides the progress circle.
     */
    public void setByteImage(Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byteImage = byteArrayOutputStream.toByteArray();
        }
        UiUtils.hideProgressCircle(this);
    }

    public void setUploadedPictureIcon(Bitmap bitmap) {
        if (bitmap != null) {
            RoundedImageView uploadedPictureImageView = findViewById(R.id.uploaded_picture);
            uploadedPictureImageView.setImageRadius(0.3f);
            uploadedPictureImageView.setImageBitmap(bitmap);
        }
    }

    public void requestKeyboard() {
        findViewById(R.id.support_topic).requestFocus();
    }

    public void notifyErrorInSubmittingThread() {
        // Reuses the shared toast with the submission error text, keeping the top position set in
        // onCreate.
        fillToast.setText(R.string.thread_not_submitted);
        fillToast.show();
    }

    /**
     * Performs the same finish and back transition as navigateUp.
     */
    public void callThreadList() {
        finish();
        UiUtils.backTransition(this);
    }

    /**
     * After a grant, only request code 2 reopens the picker and other codes go to the default
     * handling; a denial shows the permission toast whatever the code.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (PermissionsUtils.isStoragePermissionGranted()){
            if(requestCode == 2){
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 7777);
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else {
            PermissionsUtils.showToastForStoragePermission();
        }
    }
}
