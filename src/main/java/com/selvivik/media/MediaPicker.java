/*
 * Launches camera, gallery, file-browser, crop and multi-select picker screens with
 * startActivityForResult, then turns their results back into Uris or file paths. Each opener tags
 * its launch with one of the request code constants. The host activity passes those codes from
 * onActivityResult into onFileResult or onFileResultPath, which switch on them. Camera and crop
 * launches store a timestamped file name in PrefsUtils before starting, and the result methods
 * rebuild the file location from that stored name. A crop takes two rounds: the CROP result starts
 * the cropper, and its CROP_PICTURE result yields the image.
 */
package com.selvivik.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;

import com.selvivik.R;
import com.selvivik.listener.DialogClickListener;
import com.selvivik.widget.MatisseImageEngine;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片，视频，裁剪
 */
public class MediaPicker {

    /**
     * These are request codes for startActivityForResult, read back by the switch statements in
     * onFileResult and onFileResultPath, so each value must stay distinct.
     */
    public final static int TAKE_PICTURE = 1; // 拍照
    public final static int TAKE_VIDEO = 2; // 拍视频
    public final static int CHOOSE_PICTURE = 3; // 相册选照片
    public final static int CHOOSE_PICTURE_BGA = 8; // 相册选照片 bga
    public final static int CHOOSE_PICTURE_MATISSE = 9; // 相册选照片 matisse
    public final static int CHOOSE_VIDEO = 4; // 相册选择视频
    public final static int CHOOSE_VIDEO_MATISSE = 10; // 相册选择视频 matisse
    public final static int CHOOSE_FILE = 7; // 选择文件
    public final static int CROP = 5; // 裁剪
    public final static int CROP_PICTURE = 6; // 裁剪

    /**
     * From Android N on, a file Uri can't be handed to another app. A content Uri is therefore
     * issued through the FileProvider whose authority is the package name plus ".fileprovider".
     * That authority must match the app's declared provider, and it is the same one given to
     * Matisse.
     */
    private static Uri fileToUri (Activity activity, File file){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /** 调用裁剪*/
    public static void cropForResult(Activity activity, Intent data) {
        Uri imageUri;
        // A gallery pick returns the chosen image in data. A camera capture returns no data, so
        // the image is found again from the name that openCameraPhoto saved as tempPhotoName.
        if (data != null && data.getData() != null) imageUri = data.getData();
        else
            imageUri = fileToUri(activity, new File(AppFiles.getPathPhoto(activity), PrefsUtils.getString("tempPhotoName")));
        // The previous tempCropImage name is passed to AppFiles.deletePathAndName before cropImage
        // overwrites that key, since afterwards the old name is no longer known.
        AppFiles.deletePathAndName(AppFiles.getPathPhoto(activity), PrefsUtils.getString("tempCropImage"));//删除裁剪图片
        // Asks for a 1:1 crop of 640 by 640 pixels, tagged CROP_PICTURE, so the cropped image
        // arrives in a second onActivityResult call.
        cropImage(activity, imageUri, 640, 640, CROP_PICTURE);
    }

    /**
     * 裁剪图片方法实现
     * */
    public static void cropImage(Activity activity, Uri uri, int outputX, int outputY, int requestCode) {
        // The name is stored as tempCropImage so cropPictureForResult and the CROP_PICTURE
        // branches can find the output when the cropper returns no data.
        String fileName = System.currentTimeMillis() + ".jpg";//图片名字 时间命名
        PrefsUtils.putString("tempCropImage", fileName);
        File file = new File(AppFiles.getPathPhoto(activity), fileName);
        AppFiles.setPathMkdir(file);//先创建路径
        Uri output = Uri.fromFile(file);

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The handler list is queried with only the action set, before data and type are added.
        // Each matching package is granted access in the loop below.
        List<ResolveInfo> resInfoList = activity.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // 设置裁剪图片的宽高
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the cropper writes to the output Uri instead of putting the
        // bitmap in the result.
        intent.putExtra("return-data", false);

        // Every package that can handle the crop action gets read and write access to both the
        // source Uri and the output Uri, because the cropper reads one and writes the other.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            activity.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.grantUriPermission(packageName, output, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("output", output);

        activity.startActivityForResult(intent, requestCode);
    }

    /** 裁剪返回获得图片*/
    public static Uri cropPictureForResult(Activity activity, Intent data){
        // Uses the same fallback as the CROP_PICTURE branch of onFileResult: the Uri in data if
        // present, otherwise the stored tempCropImage file in the photo folder.
        Uri imageUri = null;
        if (data != null && data.getData() != null) imageUri = data.getData();
        else
            imageUri = fileToUri(activity, new File(AppFiles.getPathPhoto(activity), PrefsUtils.getString("tempCropImage")));
        return imageUri;
    }

    /** 各类文件onActivityResult返回判断，获取文件Uri */
    public static List<Uri> onFileResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result gives null, not an empty list.
        if (resultCode != Activity.RESULT_OK) return null;
        List<Uri> files = new ArrayList<>();
        switch (requestCode) {
            case TAKE_PICTURE: {
                File file = new File(AppFiles.getPathPhoto(activity), PrefsUtils.getString("tempPhotoName"));
                LogUtils.d("上传路径：" + file.getAbsolutePath());
                files.add(fileToUri(activity, file));
                break;
            }
            case TAKE_VIDEO: {
                files.add(fileToUri(activity, new File(AppFiles.getPathVideo(activity),
                        PrefsUtils.getString("tempViedoName"))));
                break;
            }
            case CHOOSE_PICTURE: case CHOOSE_VIDEO: case CHOOSE_FILE: {
                if (data != null && data.getData() != null) files.add(data.getData());
                break;
            }
            case CHOOSE_PICTURE_MATISSE: case CHOOSE_VIDEO_MATISSE: {
                // The list built by Matisse replaces the empty one.
                files = Matisse.obtainResult(data);
                break;
            }
            case CROP: {
                // This branch starts the cropper and adds nothing, so the call returns null; the
                // image arrives later under CROP_PICTURE.
                cropForResult(activity, data);
                break;
            }
            case CROP_PICTURE: {
                if (data != null && data.getData() != null) files.add(data.getData());
                else files.add(fileToUri(activity, new File(AppFiles.getPathPhoto(activity),
                        PrefsUtils.getString("tempCropImage"))));
                break;
            }
        }
        // An empty list gives null, including for codes with no case here, such as
        // CHOOSE_PICTURE_BGA. Only the first entry is logged.
        if(files.size() > 0){
            LogUtils.d("上传路径：" + files.get(0));
            return files;
        }else return null;
    }

    /** 各类文件onActivityResult返回判断，获取路径 */
    public static List<String> onFileResultPath(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return null;
        List<String> files = new ArrayList<>();
        switch (requestCode) {
            case TAKE_PICTURE: {
                File file = new File(AppFiles.getPathPhoto(activity), PrefsUtils.getString("tempPhotoName"));
                files.add(file.getAbsolutePath());
                break;
            }
            case TAKE_VIDEO: {
                files.add(new File(AppFiles.getPathVideo(activity),
                        PrefsUtils.getString("tempViedoName")).getAbsolutePath());
                break;
            }
            case CHOOSE_PICTURE: case CHOOSE_VIDEO: case CHOOSE_FILE: {
                // The path is resolved from the content Uri by AppFiles.getFilePathByUri.
                if (data != null && data.getData() != null)
                    files.add(AppFiles.getFilePathByUri(activity, data.getData()));
                break;
            }
            case CHOOSE_PICTURE_BGA: {
                // The BGA picker hands back its selected photos as strings, so they are added
                // directly.
                files.addAll(BGAPhotoPickerActivity.getSelectedPhotos(data));
                break;
            }
            case CHOOSE_PICTURE_MATISSE: case CHOOSE_VIDEO_MATISSE: {
                files = Matisse.obtainPathResult(data);
                break;
            }
            case CROP: {
                // As in onFileResult, this branch only starts the cropper, so the call returns
                // null.
                cropForResult(activity, data);
                break;
            }
            case CROP_PICTURE: {
                if (data != null && data.getData() != null)
                    files.add(AppFiles.getFilePathByUri(activity, data.getData()));
                else files.add(new File(AppFiles.getPathPhoto(activity),
                        PrefsUtils.getString("tempCropImage")).getAbsolutePath());
                break;
            }
        }
        if(files.size() > 0){
            LogUtils.d("上传路径：" + files.get(0));
            return files;
        }else return null;
    }

    /** 打开相机拍照 */
    public static void openCameraPhoto(Activity activity, boolean isCrop) {
        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With isCrop set, the capture result is tagged CROP, so onFileResult passes the photo
        // straight on to the cropper.
        int requestCode = isCrop ? CROP : TAKE_PICTURE;
        String fileName = System.currentTimeMillis() + ".jpg";//图片名字 时间命名
        // The name is saved before launching because the camera result carries no Uri.
        // onFileResult, onFileResultPath and cropForResult rebuild the file from tempPhotoName.
        PrefsUtils.putString("tempPhotoName", fileName);
        File imgFilepath = new File(AppFiles.getPathPhoto(activity), fileName);
        // Parent folders are created first so the camera can write to the EXTRA_OUTPUT location.
        AppFiles.setPathMkdir(imgFilepath);//先创建路径
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, fileToUri(activity, imgFilepath));
        activity.startActivityForResult(cameraintent, requestCode);
    }

    /** 打开相机拍视频 */
    public static void openCameraVideo(Activity activity) {
        Intent cameraintent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // A value of 1 requests high quality; 0 would request low quality.
        cameraintent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 录制视频的质量
        cameraintent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        // 设置摄像头拍摄的方向. front-前置 back-后置
        String fileName = System.currentTimeMillis() + ".mp4";//视频名字 时间命名
        // The key is tempViedoName, and both result methods read it back with the same spelling,
        // so any change must be made in all three places.
        PrefsUtils.putString("tempViedoName", fileName);
        File imgFilepath = new File(AppFiles.getPathVideo(activity), fileName);
        AppFiles.setPathMkdir(imgFilepath);//先创建路径
        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, fileToUri(activity, imgFilepath));// 设置摄像头输出地址，就是设置摄像完要放到的文件路径
        activity.startActivityForResult(cameraintent, TAKE_VIDEO);
    }

    /** 打开文件管理器浏览选择文件 */
    public static void openFile(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Accepts any MIME type, limited to items that can be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, MediaPicker.CHOOSE_FILE);
    }

    /** 打开相册选图片 */
    public static void openFilePhoto(Activity activity, boolean isCrop) {
        // With isCrop set, the pick is tagged CROP, so the result goes to cropForResult instead of
        // being returned.
        int requestCode = isCrop ? CROP : MediaPicker.CHOOSE_PICTURE;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** 打开相册多图选择器 */
    public static void openFilePhotoBGA(Activity activity, int maxChooseCount) {
        // Photos taken with the camera inside the BGA picker go to the same photo folder, and no
        // photos start out selected.
        Intent photoPickerIntent = new BGAPhotoPickerActivity.IntentBuilder(activity)
                .cameraFileDir(new File(AppFiles.getPathPhoto(activity)))
                .maxChooseCount(maxChooseCount)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build();
        activity.startActivityForResult(photoPickerIntent, MediaPicker.CHOOSE_PICTURE_BGA);
    }

    /** 打开相册多图选择器 MATISSE */
    public static void openFilePhotoMatisse(Activity activity, int maxChooseCount) {
        // The capture strategy uses the same FileProvider authority as fileToUri. Results come
        // back under CHOOSE_PICTURE_MATISSE and are read with Matisse.obtainResult or
        // Matisse.obtainPathResult.
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .countable(true)//显示选择的数量
                .capture(true)//选择照片时，是否显示拍照
                .captureStrategy(new CaptureStrategy(true, activity.getPackageName() + ".fileprovider"))
                .maxSelectable(maxChooseCount)//图片选择的最多数量
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MatisseImageEngine())
                .forResult(CHOOSE_PICTURE_MATISSE);
    }

    /** 打开文件管理器浏览选择视频 */
    public static void openFileVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, MediaPicker.CHOOSE_VIDEO);
    }

    /** 打开相册选视频 MATISSE */
    public static void openFileVideoMatisse(Activity activity, int maxChooseCount) {
        // The setup matches openFilePhotoMatisse but is limited to video types, and results are
        // tagged CHOOSE_VIDEO_MATISSE.
        Matisse.from(activity)
                .choose(MimeType.ofVideo())
                .showSingleMediaType(true)
                .countable(true)//显示选择的数量
                .capture(true)//选择照片时，是否显示拍照
                .captureStrategy(new CaptureStrategy(true, activity.getPackageName() + ".fileprovider"))
                .maxSelectable(maxChooseCount)//图片选择的最多数量
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Zhihu)
                .imageEngine(new MatisseImageEngine())
                .forResult(CHOOSE_VIDEO_MATISSE);
    }

    /** 显示选择相片弹出框 */
    public static Dialog showPicturePicker(Activity activity, boolean isCrop) {
        return DialogUtil.showAlertItem(activity, activity.getResources().getString(R.string.ang_select_photo),
                new String[]{activity.getResources().getString(R.string.ang_take_photo),
                        activity.getResources().getString(R.string.ang_local_photo)},
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        // Id 0 is handled as taking a photo and id 1 as picking one, the same
                        // order as the two item strings. isCrop is passed on to both.
                        switch (v.getId()) {
                            case 0:// 拍照
                                openCameraPhoto(activity, isCrop);
                                break;
                            case 1:// 图库选择
                                openFilePhoto(activity, isCrop);
                                break;
                        }
                    }
                });
    }

    /** 显示选择视频弹出框 */
    public static Dialog showVideoPicker(Activity activity) {
        return DialogUtil.showAlertItem(activity, activity.getResources().getString(R.string.ang_select_video),
                new String[]{activity.getResources().getString(R.string.ang_take_video),
                        activity.getResources().getString(R.string.ang_local_video)},
                new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        // The layout matches showPicturePicker: id 0 records a new video and id 1
                        // picks one from the video store.
                        switch (v.getId()) {
                            case 0:// 拍视频
                                openCameraVideo(activity);
                                break;
                            case 1:// 图库选择
                                openFileVideo(activity);
                                break;
                        }
                    }
                });
    }

}
