/*
 * Shows the member's account screen and lets the member replace their head photo. On every resume
 * it checks the login flag in MyApplication. When logged in, it posts the user id to the
 * member-info URL on a background thread; otherwise it resets the screen to its logged-out state.
 * The response returns through mHandler, which fills in the authentication and pay-password
 * labels, the stored mobile number and the head photo. A new photo comes from the camera or the
 * gallery and is cropped to 200×200. It is saved as a JPEG and posted by PostFileThread. That
 * thread reports back through the same handler, which tells the two replies apart by their
 * "method" field.
 */
package com.cynelin.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cynelin.controller.Constants;
import com.cynelin.controller.MemberController;
import com.cynelin.PostFileThread;
import com.cynelin.PostThread;
import com.cynelin.activity.member.AboutUsActivity;
import com.cynelin.activity.member.AuthenticationActivity;
import com.cynelin.activity.member.LoginActivity;
import com.cynelin.activity.member.LogoutActivity;
import com.cynelin.activity.member.PromotionActivity;
import com.cynelin.activity.member.QrCodeActivity;
import com.cynelin.activity.member.SendMsgActivity;
import com.cynelin.activity.updateapp.UpdateAppActivity;
import com.cynelin.hry.MyApplication;
import com.cynelin.hry.R;
import com.cynelin.tool.calendar.CalendarActivity;
import com.cynelin.tool.dialog.ProgressDialogCustom;
import com.cynelin.tool.network.IsNetWork;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Fragment4 extends Fragment {

	private TextView userName;
	private RelativeLayout qrCode;
	private View view;
	private Button promotionBtn;// 我的推广
	private Button updateAppBtn;
	private Button passwordChangeBtn;// 修改登录密码
	private Button payPasswordChangeBtn;// 修改交易密码
	private Button authenticationBtn;// 实名认证
	private Button signBtn;
	private Button logoutBtn;
	private Button aboutUsBtn;// 关于我们
	private LinearLayout loginLayout;
	private RelativeLayout logoutLayout;// 退出
	private MyApplication application;// 全局变量
	private Toast toast;
	private Handler mHandler;
	private PostThread mRunable;
	private Intent dataIntent;
	private ImageView headView;// 头像
	private PopupWindow mSetPhotoPop;
	private Intent intent;
	private ProgressDialogCustom progressDialog;
	private TextView ifAuthentication;// 是否实名
	private TextView ifSetPayPassword;// 是否设置交易密码
	private ImageView signView;
	private RelativeLayout mMainView;// 界面跟布局框架
	private ImageLoader imageLoader;// 图片加载
	private DisplayImageOptions options;// 图片显示配置
	/**
	 * Last head-photo URL handed to the image loader. An upload reply uses it to evict that URL
	 * from both caches, so the next displayImage fetches the image again instead of showing the
	 * cached one.
	 */
	private String memberHeadPhotoUrl;// 会员头像URL
	// 头像名称
	private static final String fileName = "memberPhoto.jpg";
	/**
	 * Where the cropped bitmap is written and then read back for upload. It sits in the same
	 * folder as the camera's full-size output (fileName) but is a separate file.
	 */
	private static final String fileUrl = Environment
			.getExternalStorageDirectory() + "/DCIM/Photo/photo.jpg";
	/**
	 * Sent unchanged as the "model" parameter of the upload request.
	 */
	private static final String model = "1";
	/**
	 * The four request codes let onActivityResult tell apart the pick, capture and two crop
	 * results.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1881;// 从相册中选择
	private static final int CAMERA_WITH_DATA = 1882;// 拍照
	private static final int CAMERA_CROP_RESULT = 1883;// 拍照裁剪
	private static final int PHOTO_CROP_RESOULT = 1884;// 系统裁剪

	// 拍照保存的头像文件
	private File mCurrentPhotoFile;
	private PostFileThread mRunableFile;
	/**
	 * Used as both outputX and outputY of the 1:1 crop, so the uploaded image is 200×200 pixels.
	 */
	private static final int ICON_SIZE = 200;// 头像的大小

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment4, null);
		// Views must be found before listeners are attached. handle() must create mHandler before
		// onResume runs thread(), because the request thread is given mHandler to post its result
		// to.
		initView();
		setViewOnclickListener();
		handle();
		return view;
	}

	private void initView() {

		application = (MyApplication) getActivity().getApplicationContext();
		// One Toast is reused: setText followed by show replaces the visible message instead of
		// queueing several toasts.
		toast = Toast.makeText(getActivity().getApplicationContext(), "",
				Toast.LENGTH_SHORT);
		promotionBtn = (Button) view.findViewById(R.id.promotionBtn);
		updateAppBtn = (Button) view.findViewById(R.id.updateAppBtn);
		passwordChangeBtn = (Button) view.findViewById(R.id.passwordChangeBtn);
		authenticationBtn = (Button) view.findViewById(R.id.authenticationBtn);
		payPasswordChangeBtn = (Button) view
				.findViewById(R.id.payPasswordChangeBtn);
		ifAuthentication = (TextView) view.findViewById(R.id.ifAuthentication);
		ifSetPayPassword = (TextView) view.findViewById(R.id.ifSetPayPassword);
		signView = (ImageView) view.findViewById(R.id.signView);
		signBtn = (Button) view.findViewById(R.id.signBtn);
		userName = (TextView) view.findViewById(R.id.userName);
		qrCode = (RelativeLayout) view.findViewById(R.id.qrCode);
		logoutBtn = (Button) view.findViewById(R.id.logoutBtn);
		loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
		aboutUsBtn = (Button) view.findViewById(R.id.aboutUsBtn);
		logoutLayout = (RelativeLayout) view.findViewById(R.id.logoutLayout);
		headView = (ImageView) view.findViewById(R.id.headView);
		mMainView = (RelativeLayout) view.findViewById(R.id.fragment4Layout);

		Animation shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim);
		shake.reset();
		// setFillAfter keeps the animation's final transform on signView after the animation ends.
		shake.setFillAfter(true);
		signView.startAnimation(shake);

		// 图片加载
		imageLoader = ImageLoader.getInstance();
		// The default configuration is applied every time the view is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// decorate13 is shown while loading, for a null or empty URL and on failure. It is also
		// what onResume shows when logged out. RGB_565 stores 2 bytes per pixel instead of the 4
		// of ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.decorate13)
				.showImageForEmptyUri(R.drawable.decorate13)
				.showImageOnFail(R.drawable.decorate13).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

	}

	private void setViewOnclickListener() {
		ViewOnClickListener viewOnClickListener = new ViewOnClickListener();
		promotionBtn.setOnClickListener(viewOnClickListener);
		qrCode.setOnClickListener(viewOnClickListener);
		passwordChangeBtn.setOnClickListener(viewOnClickListener);
		payPasswordChangeBtn.setOnClickListener(viewOnClickListener);
		authenticationBtn.setOnClickListener(viewOnClickListener);
		signBtn.setOnClickListener(viewOnClickListener);
		logoutBtn.setOnClickListener(viewOnClickListener);
		headView.setOnClickListener(viewOnClickListener);
		aboutUsBtn.setOnClickListener(viewOnClickListener);

		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null login flag counts as logged out, so the login screen opens. Once logged
				// in, tapping this area does nothing.
				if (application.getLoginStation() == null
						|| !application.getLoginStation()) {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		});

		// The update screen is reachable whether or not the member is logged in.
		updateAppBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), UpdateAppActivity.class);
				startActivity(intent);
			}
		});
	}

	private class ViewOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every view sharing this listener is gated on login, so these taps are ignored while
			// logged out.
			if (application.getLoginStation() != null
					&& application.getLoginStation()) {
				switch (v.getId()) {
				case R.id.qrCode:
					intent = new Intent(getActivity(), QrCodeActivity.class);
					startActivity(intent);
					break;
				case R.id.headView:
					showPop();
					break;
				case R.id.signBtn:
					intent = new Intent(getActivity(), CalendarActivity.class);
					startActivity(intent);
					break;
				case R.id.promotionBtn:
					intent = new Intent(getActivity(), PromotionActivity.class);
					startActivity(intent);
					break;
				case R.id.authenticationBtn:
					intent = new Intent(getActivity(),
							AuthenticationActivity.class);
					startActivity(intent);
					break;
				case R.id.payPasswordChangeBtn:
					// The mobile number is stored by the member-info reply. Without it, neither
					// password screen opens and a toast is shown instead.
					if (application.getMobile() != null) {
						intent = new Intent(getActivity(),
								SendMsgActivity.class);
						// The method constant is chosen from whatever text the label holds. Only
						// the exact text "已设置", written by the member-info reply, selects
						// CHANGEPAYPASSWORD2.
						if ("已设置".equals(ifSetPayPassword.getText())) {
							intent.putExtra("method", Constants.CHANGEPAYPASSWORD2);
						} else {
							intent.putExtra("method", Constants.CHANGEPAYPASSWORD);
						}
						startActivity(intent);
					} else {
						toast.setText("请先绑定手机");
						toast.show();
					}

					break;
				case R.id.passwordChangeBtn:
					if (application.getMobile() != null) {
						intent = new Intent(getActivity(),
								SendMsgActivity.class);
						intent.putExtra("method", Constants.CHANGEPASSWORD);
						startActivity(intent);
					} else {
						toast.setText("请先绑定手机");
						toast.show();
					}
					break;
				case R.id.aboutUsBtn:
					intent = new Intent(getActivity(), AboutUsActivity.class);
					startActivity(intent);
					break;
				case R.id.logoutBtn:
					intent = new Intent(getActivity(), LogoutActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (application.getLoginStation() != null
				&& application.getLoginStation()) {
			userName.setText(application.getUserName());
			logoutLayout.setVisibility(View.VISIBLE);
			// 网络请求
			thread();
		} else {
			// When logged out, the avatar is reset to the placeholder and the logout area is
			// hidden. No request is sent.
			headView.setImageResource(R.drawable.decorate13);
			logoutLayout.setVisibility(View.GONE);
			userName.setText("请登录");
		}
	}

	void handle() {
		// One handler serves both the member-info and upload requests. msg.obj is read as the
		// String result posted by the request thread. "FailConnect" only closes the dialog. Text
		// that is not JSON is logged, and "ConnectionTimeout" also triggers a new member-info
		// request.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply arriving after the fragment is detached is dropped, because its views
				// and getActivity() are then unusable.
				if (!isAdded()) return;
				String result = (String) msg.obj;
				JSONObject jsonObject = null;
				if (!result.equals("FailConnect")) {
					try {
						// A parse failure is swallowed and leaves jsonObject null. Plain error
						// strings such as "ConnectionTimeout" therefore reach the else branch
						// below.
						jsonObject = JSON.parseObject(result);
					} catch (Exception e) {
					}
					if (jsonObject != null) {
						String status = jsonObject.getString("status");
						// Status "1" is success. Its "object" field is itself a JSON string, so it
						// is parsed a second time.
						if ("1".equals(status)) {
							JSONObject map = JSON.parseObject(jsonObject
									.getString("object"));
							if (map != null) {

								if ("memberInfo".equals(map.getString("method"))) {

									if ("true".equals(map
											.getString("ifAuthentication"))) {
										ifAuthentication.setText("已实名");
									} else {
										ifAuthentication.setText("未实名");
									}

									if ("true".equals(map
											.getString("ifSetPayPassword"))) {
										ifSetPayPassword.setText("已设置");
									} else {
										ifSetPayPassword.setText("未设置");
									}

									// The mobile number is only overwritten when the reply
									// contains one. A reply without it keeps the previously stored
									// number.
									if (map.getString("mobile") != null) {
										application.setMobile(map
												.getString("mobile"));
									}

									// The photo is skipped when logged out or when the path is one
									// of the two default image paths, leaving the current image in
									// place. Otherwise the relative path is appended to
									// Constants.ROOT_IP. For example, "/a/b.jpg" becomes ROOT_IP +
									// "/a/b.jpg".
									if (map.getString("memberHeadPhoto") != null
											&& application.getLoginStation() != null
											&& application.getLoginStation()) {
										if (!"/public/images/userImg.png"
												.equals(map.getString("memberHeadPhoto"))
												&& !"/public/images/default.png"
														.equals(map.getString("memberHeadPhoto"))) {
											memberHeadPhotoUrl = Constants.ROOT_IP
													+ map.getString("memberHeadPhoto");
											imageLoader.displayImage(
													memberHeadPhotoUrl,
													headView, options);
										}
									}
                                    Log.e("Fragment4_message",jsonObject.getString("message"));
								}

								// The old URL is evicted from the disk and memory caches first. If
								// the new photo is served under the same URL, the cached old image
								// would otherwise be shown. After a 2000 ms pause, onResume
								// requests member info again, which reloads the photo, and then
								// the dialog is closed.
								if ("upload".equals(map.getString("method"))) {
									if(memberHeadPhotoUrl != null){
										DiskCacheUtils.removeFromCache(memberHeadPhotoUrl,  
							                     imageLoader.getDiskCache());  
							             MemoryCacheUtils.removeFromCache(memberHeadPhotoUrl,
							                     imageLoader.getMemoryCache());  
									}
									try {
										Thread.sleep(2000);
									} catch (Exception e) {
									}
									onResume();
									stopProgressDialog();
								}

							} else {
								Log.e("Fragment4", "map出错");
								stopProgressDialog();
							}
						} else {
							Log.e("Fragment4", "status出错");
                            Log.e("Fragment4_message",jsonObject.getString("message"));
							stopProgressDialog();
						}
					} else {
						Log.e("Fragment4", result);
						if ("ConnectionTimeout".equals(result)) {
							toast.setText("连接超时");
							toast.show();
							// The retry always re-requests member info, whichever request actually
							// timed out.
							thread();
						}
						stopProgressDialog();
					}
				} else {
					stopProgressDialog();
				}
			}
		};
	}

	/**
	 * Sends only the userId from MyApplication. The reply arrives later through mHandler. Without
	 * a network, a toast is shown and the labels keep their previous values.
	 */
	void thread() {
		if (IsNetWork.isNetworkAvailable(getActivity())) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", application.getUserId_2());
			mRunable = new PostThread();
			mRunable.params = params;
			mRunable.handler = mHandler;
			mRunable.url = MemberController.MemberInfo.url;
			new Thread(mRunable).start();
		} else {
			toast.setText("无网络连接");
			toast.show();
		}
	}

	/***** 更换头像 *****/
	public void showPop() {
		View mainView = LayoutInflater.from(getActivity()).inflate(
				R.layout.alert_setphoto_menu_layout, null);
		/* 小弹出窗口的设置 */
		Button btnTakePhoto = (Button) mainView.findViewById(R.id.btn_take_photo);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPhotoPop.dismiss();
				doTakePhoto();
			}
		});

		Button btnCheckFromGallery = (Button) mainView.findViewById(R.id.btn_check_from_gallery);
		btnCheckFromGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPhotoPop.dismiss();
				doPickPhotoFromGallery();
			}
		});

		Button btnCancle = (Button) mainView.findViewById(R.id.btn_cancel);

		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSetPhotoPop.dismiss();
			}
		});
		mSetPhotoPop = new PopupWindow(getActivity());
		/* 解决返回键 */
		mSetPhotoPop.setBackgroundDrawable(new BitmapDrawable());
		mSetPhotoPop.setFocusable(true);
		mSetPhotoPop.setTouchable(true);
		mSetPhotoPop.setOutsideTouchable(true);
		mSetPhotoPop.setContentView(mainView);
		mSetPhotoPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 菜单宽度
		mSetPhotoPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 菜单高度
		mSetPhotoPop.setAnimationStyle(R.style.bottomStyle);// 动画
		// The popup is anchored to the fragment's root layout at the bottom edge, with zero
		// offsets.
		mSetPhotoPop.showAtLocation(mMainView, Gravity.BOTTOM, 0, 0);
		mSetPhotoPop.update();
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		// The folder is created if it is missing. mCurrentPhotoFile is remembered so the
		// CAMERA_WITH_DATA result can crop that file. ActivityNotFoundException means no camera
		// app can handle the intent.
		try {
			//创建用于保存图片的文件
			File fileDir = new File(Environment.getExternalStorageDirectory()+ "/DCIM/Photo");
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
			mCurrentPhotoFile = new File(fileDir, fileName);
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			toast.setText(R.string.photoPickerNotFoundText);
			toast.show();
		}
	}
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// With EXTRA_OUTPUT the camera writes the full image to this file URI. That is why the
		// crop step reads from the file rather than from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 裁剪拍摄的照片
	 */
	protected void doCropPhoto(File f) {
		try {
			// 启动gallery去剪辑这个照片
			final Intent intent = getCropImageIntent(Uri.fromFile(f));
			// Registers the new photo with the media store before cropping. The null MIME type
			// lets the scanner infer it from the file extension.
			MediaScannerConnection.scanFile(getActivity(),
					new String[] { f.getAbsolutePath() }, new String[] { null },
					null);
			startActivityForResult(intent, CAMERA_CROP_RESULT);
		} catch (Exception e) {
			toast.setText(R.string.photoPickerNotFoundText);
			toast.show();
		}
	}
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		// With return-data true, the cropped bitmap comes back in the result extras under "data",
		// which upLoadFile reads. startPhotoZoom uses the same crop settings but a different
		// request code.
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 选择图库图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			//创建保存图片的目录
			File fileDir = new File(Environment.getExternalStorageDirectory()+ "/DCIM/Photo");
			if(!fileDir.exists()){
				fileDir.mkdirs();
			}
			final Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			toast.setText(R.string.photoPickerNotFoundText);
			toast.show();
		}
	}

	public static Intent getPhotoPickIntent() {
		return new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	// 从相册获取头像
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		// return-data 是否将数据保留在Bitmap中返回
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP_RESOULT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);// 回调原有函数
		// Cancelled or failed results are ignored. Gallery pick leads to startPhotoZoom, then
		// PHOTO_CROP_RESOULT, then upload. Camera capture leads to doCropPhoto, then
		// CAMERA_CROP_RESULT, then upload.
		if (resultCode == Activity.RESULT_OK) {// 结果码为成功时
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 当选择从本地获取图片的时候
				startPhotoZoom(data.getData());
				break;
			case CAMERA_WITH_DATA:
				doCropPhoto(mCurrentPhotoFile);
				break;
			case CAMERA_CROP_RESULT:
				if (data != null) {
					// The intent is kept in a field because upLoadFile reads it from there rather
					// than taking a parameter.
					dataIntent = data;
					upLoadFile();
				}
				break;
			case PHOTO_CROP_RESOULT:
				if (data != null) {
					dataIntent = data;
					upLoadFile();
				}
				break;
			default:
				break;
			}
		}
	}

	// 上传头像
	public void upLoadFile() {
		// Continues only if the crop returned a bitmap under "data". The bitmap is written to
		// fileUrl and uploaded only if that file exists, which it does not after a failed save
		// because saveBitmapFile deletes it.
		if (dataIntent != null) {
			Bundle extras = dataIntent.getExtras();
			if (extras != null && extras.getParcelable("data") != null) {
				// 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
				Bitmap photo = extras.getParcelable("data");
				saveBitmapFile(photo);
				File file = new File(fileUrl);
				if (file.exists()) {
					if (IsNetWork.isNetworkAvailable(getActivity())) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("model", model);
						params.put("userId", application.getUserId_2());
						mRunableFile = new PostFileThread();
						mRunableFile.params = params;
						mRunableFile.handler = mHandler;
						mRunableFile.url = MemberController.Upload.url;
						mRunableFile.file = file;
						// The dialog is shown before the thread starts. Every handler branch for
						// the reply closes it.
						startProgressDialog();
						new Thread(mRunableFile).start();
					} else {
						toast.setText("无网络连接");
						toast.show();
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100. It always returns fileUrl, even when saving
	 * failed, so callers check whether the file exists instead of using the return value.
	 */
	public String saveBitmapFile(Bitmap bitmap) {
		File file = new File(fileUrl);
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
			try {
				if (bos != null) bos.close();
			} catch (IOException e1) {
			}
			// 保存失败时删除文件，以免上传残缺或旧的图片
			file.delete();
		}
		return fileUrl;
	}

	/**
	 * 开启提示框
	 */
	private void startProgressDialog() {
		// The dialog is created lazily and reused until stopProgressDialog clears it.
		if (progressDialog == null) {
			progressDialog = ProgressDialogCustom.createDialog(getActivity());
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.show();
	}

	/**
	 * 关闭提示框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// The field is cleared so the next start builds a new dialog for the current activity.
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending replies are removed only once a member-info request has been started. The dialog
		// is closed so it does not outlive the fragment.
		if (mRunable != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		stopProgressDialog();
	}
}
