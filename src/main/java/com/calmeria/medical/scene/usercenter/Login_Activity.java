/*
 * Runs the login screen and, on opening, an app update check. onCreate starts a worker thread that
 * fetches version JSON; the result comes back to the main thread through the shared handler, where
 * parseJson fills version and url, and a higher server code opens the update dialog. Choosing to
 * update downloads an APK to external storage on another thread, then installs it only if its
 * signers match the installed app. Login checks the typed credentials, encodes them into
 * GlobalInfo.loginParam and sends them through MyTask; getResponseResult stores the returned
 * session data in GlobalInfo and moves to the question or user center screen.
 */
package com.calmeria.medical.scene.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calmeria.medical.R;
import com.calmeria.medical.controllers.bottombar.BottomBar;
import com.calmeria.medical.controllers.bottombar.Delegate_BottomBar;
import com.calmeria.medical.net.ITask;
import com.calmeria.medical.net.MyTask;
import com.calmeria.medical.scene.clinicaltest.Clinical_Activity;
import com.calmeria.medical.scene.health.HealthInformation_Activity;
import com.calmeria.medical.scene.question.Question_Activity;
import com.calmeria.medical.scene.search.SearchDetail_Activity;
import com.calmeria.medical.scene.update.Config;
import com.calmeria.medical.utils.GlobalInfo;
import com.calmeria.medical.utils.LoadingDialog;
import com.calmeria.medical.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.regex.Matcher;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends Activity implements Delegate_BottomBar, ITask{

	/**
	 * Version-check endpoint, requested once per onCreate by the worker thread.
	 */
	private String strUrl = "http://api.medlab.example/mobileapi.php?mod=verupdate&version=5&ostype=android";
	private static final String TAG = "Update";
	/**
	 * Created only by the update dialog's positive button; downFile, down and downFailed all use
	 * it, so they must run after that button.
	 */
	public ProgressDialog pBar;
	
	
	private BottomBar bottombar;
	
	private EditText username_edit;
	private EditText password_edit;
	
	private ImageButton login_bt;
	private ImageButton regist_bt;
	
	/**
	 * Login task in flight; nulled on cancel so the loading dialog's cancel listener does not
	 * cancel it again.
	 */
	private MyTask mt;
	/**
	 * Built lazily by showLoading and reused for later login attempts.
	 */
	private LoadingDialog loading;
	
	private String name;
	/**
	 * Set by parseJson; stays 0 if the request fails, the JSON is bad or success is not "1".
	 */
	private int version;
	private String url;
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * where views and dialogs may be touched.
	 */
	private Handler handler = new Handler();
	/**
	 * Copied from version by getServerVerCode and compared with the installed code.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		name= Config.getAppName(Login_Activity.this);
		System.out.println("name" + name);
		
		// The update check asks the server on a worker thread and answers on the main thread.
		new Thread() {
			@Override
			public void run() {
				// Blocking network call, which is why it runs on this worker thread and not in
				// onCreate itself.
				final String strResult = connServerForResult(strUrl);
				handler.post(new Runnable() {
					public void run() {
						// The screen may have closed while the request was out, and a dialog
						// should not be opened on a finishing activity.
						if (isFinishing()) {
							return;
						}
						parseJson(strResult);
						
						if(getServerVerCode()) {
							int vercode = Config.getVerCode(Login_Activity.this);
							System.out.println("vercode++++++" + vercode+"");
							// With a server code of 6 and an installed code of 5 the update dialog
							// opens; equal codes take the else branch.
							if(newVerCode>vercode) {
								doNewVersionUpdate();
							} else {
								notNewVersionShow();
							}
						}
					}
				});
			}
		}.start();
		
		initView();
	}

	//通过HTTP请求到json数据
	private String connServerForResult(String strUrl) {
		//	建立一个新的HTTP get请求
		HttpGet httpRequest = new HttpGet(strUrl);
		
		// Stays empty for a non-200 status or an I/O error; parseJson then fails to parse it and
		// leaves version and url unchanged.
		String strResult="";
		try{
			HttpClient httpClient = new DefaultHttpClient();
			//发送HTTP get请求
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
				
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch(ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	//json解析得到相关数据
	private void parseJson(String strResult) {

		try {
			// JSONException from any step, including a missing key in getString, is caught below
			// and skips the rest.
			JSONObject json = new JSONObject(strResult);

			if (null != json) {
				String success = json.getString("success");
				// Only "1", after trimming spaces, counts as success.
				if (null == success || success.trim().equals("")
						|| !success.trim().equals("1")) {
					return;
				} else {
					String item = json.getString("item");
					
					// The item value is read as text and parsed a second time as its own object.
					JSONObject items = new JSONObject(item);
					version = items.getInt("version");
					url = items.getString("url");
					
					System.out.println("version:" + version + "url:" + url);
				}
			}
		} catch (JSONException e) {
			System.out.println("Json parse error");
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The try body only assigns and prints, so this returns true whenever it runs.
	 */
	private boolean getServerVerCode() {
		boolean check = true;
		try {
			newVerCode = version;
			System.out.println("newVerCode+++++++++=="+newVerCode);
			
		} catch (Exception e) {
			check = false;
			Log.e(TAG, e.getMessage());
		}
		return check;
	}
	
	private void notNewVersionShow() {
	}
	
	/**
	 * Builds the prompt from the installed name and code and the server's code.
	 */
	private void doNewVersionUpdate() {
		int verCode = Config.getVerCode(Login_Activity.this);
		String verName = Config.getVerName(Login_Activity.this);
		StringBuffer sb = new StringBuffer();
		sb.append("当前版本:");
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(", 发现新版本:");
		sb.append(newVerName);
		sb.append(" Code:");
		sb.append(newVerCode);
		sb.append(", 是否更新?");
		Dialog dialog = new AlertDialog.Builder(Login_Activity.this).setTitle("软件更新")
				.setMessage(sb.toString())
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The spinner must exist before downFile, which shows it at once.
						pBar = new ProgressDialog(Login_Activity.this);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

						// 获得Url地址
						String serverUrl = "http://api.medlab.example/mobileapi.php?mod=verupdate&version=5&ostype=android";
						String appName="iwon.apk";
						String finalURL = serverUrl + appName;
						
						downFile(finalURL);
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();// 创建
		// 显示对话框
		dialog.show();
	}
	
	void downFile(final String url) {
        // Shows the spinner, then streams the APK on a worker thread and ends in down() or
        // downFailed(), which both post back to the main thread.
        pBar.show();  
        new Thread() {
        	@Override
        	public void run() {
        		HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet("http://api.medlab.example/app/apk/iwon.apk");
                System.out.println("URL++++"+url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    System.out.println("length:"+length);
                    
                    is = entity.getContent();
                    if (is != null) {
                        
                        File file = new File(
                        		Environment.getExternalStorageDirectory(),
                                "iwon.apk");
                     
                        fileOutputStream = new FileOutputStream(file);
                 
                        // Copies in 1 KB reads; count totals the bytes written, so a 2500-byte
                        // body arrives as reads of 1024, 1024 and 452, giving 2500.
                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        System.out.println("count"+count);
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            System.out.println("ch:"+ch+"+buf:"+buf);
                            count += ch;
                        }
                        System.out.println("第二次Count:"+count);
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
 
                    // Called only after the file is flushed and closed, so the signature check
                    // reads the complete file.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                } finally {
                    // Closes both streams on every path; closing the file stream a second time
                    // after the close above has no further effect.
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
        	}
        }.start();
    }

	/**
	 * Hides the spinner and shows a network-failure toast on the main thread.
	 */
	void downFailed() {
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                Toast.makeText(Login_Activity.this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
            }
        });
    }
	
	/**
	 * Hides the spinner and moves on to verifying and installing the downloaded file, on the main
	 * thread.
	 */
	void down() {
        handler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update(Environment.getExternalStorageDirectory());
            }
        });
    }
    
    /**
     * The file argument is not used; the APK path is rebuilt. A file whose signers differ from
     * this app's is deleted and nothing is installed; otherwise the package installer opens and
     * this screen closes.
     */
    private void update(File file){  
        File apk = new File(Environment.getExternalStorageDirectory(), "iwon.apk");
        if (!hasSameSignature(apk)) {
            apk.delete();
            return;
        }
        Intent intent=new Intent();  
        intent.setAction(Intent.ACTION_VIEW);  
        intent.addCategory(Intent.CATEGORY_DEFAULT);  
        intent.setDataAndType(Uri.fromFile(apk),
                "application/vnd.android.package-archive"); 
        startActivity(intent);  
        finish();
    } 

    /**
     * Compares signers as sets, so order does not matter: archive {A} against installed {A} gives
     * true, {A, B} against {A} gives false. A missing, unreadable or unsigned archive, or an
     * installed package with no signatures, gives false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	private void initView() {
		bottombar = (BottomBar)findViewById(R.id.bottom_bar);
		bottombar.delegate = this;
		// Tab 4 is highlighted as the current tab and has no branch in bottomBarClicked.
		bottombar.setButtonSelected(4);
		
		login_bt = (ImageButton)findViewById(R.id.login_bt);
		regist_bt = (ImageButton)findViewById(R.id.regist_bt);
		login_bt.setOnClickListener(clickListenter);
		regist_bt.setOnClickListener(clickListenter);
		

		username_edit = (EditText)findViewById(R.id.username_edit);
		password_edit = (EditText)findViewById(R.id.password_edit);
		
		//获取上次登录的用户名
		SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
		String username = settings.getString("username", "");
		username_edit.setText(username);
	}
	
	//defined click event
	View.OnClickListener clickListenter = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Matches by identity against the buttons found in initView.
			if(view == login_bt) {
				
				startNetwork();
				
			} else if(view == regist_bt) {
				// Adds this activity to the shared list once; the contains check keeps repeated
				// register taps from adding duplicates.
				if(!GlobalInfo.usercentetArray.contains(Login_Activity.this)) {
					GlobalInfo.usercentetArray.add(Login_Activity.this);
				}
				Intent intent = new Intent();
				intent.setClass(Login_Activity.this,Regist_Activity.class);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void bottomBarClicked(int index) {
		if(index == 0) {		//主页
			Intent intent=new Intent();
			intent.setClass(Login_Activity.this, SearchDetail_Activity.class);
			startActivity(intent);
		} else if(index == 1) {		//临床检验
			Intent intent=new Intent();
			intent.setClass(Login_Activity.this, Clinical_Activity.class);
			startActivity(intent);
		} else if(index == 2) {		//健康问答
			Intent intent=new Intent();
			intent.setClass(Login_Activity.this, Question_Activity.class);
			startActivity(intent);
		} else if(index == 3) {		//健康资讯
			Intent intent=new Intent();
			intent.setClass(Login_Activity.this, HealthInformation_Activity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Checks fields in order, username then password; the first empty value or value with a space
	 * shows a toast and stops before any request.
	 */
	private void startNetwork() {
		//获取用户名，判断合法性
		String username = username_edit.getText().toString();
		if(username == null || username.equals("")) {
			Toast.makeText(Login_Activity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if(username.contains(" ")) {
				Toast.makeText(Login_Activity.this, "用户名中不能包含空格，请检查后重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Encoded before it is substituted into the parameter template.
		username = Utils.encodeString(username);
		
		//获取密码，判断合法性
		String password = password_edit.getText().toString();
		if(password == null || password.equals("")) {
			Toast.makeText(Login_Activity.this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if(password.contains(" ")) {
				Toast.makeText(Login_Activity.this, "密码中不能包含空格，请检查后重新输入", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		//发起登陆请求：用户名和密码经编码后放在 HTTPS 的 POST 正文里
		String temp = GlobalInfo.loginParam.replaceFirst("usernameReplace", username).replaceFirst("passwordReplace", Matcher.quoteReplacement(Utils.encodeString(password)));
		StringBuffer sb = new StringBuffer("https://api.medlab.example/");
		sb.append(GlobalInfo.loginApi);
		// The dialog shown here is dismissed by getResponseResult or cancelNetwork.
		showLoading();
		mt = new MyTask(sb.toString(), temp, this);
		mt.execute();
	}
	
	
	@Override
	public void getResponseResult(String responseStr) {
		// A null response means the request failed; any non-null body dismisses the loading dialog
		// before parsing.
		if(responseStr != null) {
			if(loading != null) {
				loading.dismiss();
			}
			
			try {
				JSONObject json = new JSONObject(responseStr);

				if(null!=json){
					String success = json.getString("success");
					// On failure the server's message is shown; a missing message key throws and
					// ends in the generic toast below.
					if(null ==success || success.trim().equals("") || !success.trim().equals("1")){
						
						String message = json.getString("message");
						if(null == message) {
							message = "未知原因";
						}
						Toast.makeText(Login_Activity.this, message, Toast.LENGTH_SHORT).show();
						
						return;
					} else {
						// A missing signature or userinfo field throws before isLogin is set,
						// leaving the user logged out with the generic error toast.
						String signature = json.getString("signature");
						GlobalInfo.signature = signature;
						JSONObject userinfo = json.getJSONObject("userinfo");
						if(userinfo != null) {
							String uid = userinfo.getString("uid");
							GlobalInfo.uid = uid;
							String username = userinfo.getString("username");
							GlobalInfo.username = username;
							String type = userinfo.getString("type");
							GlobalInfo.type = type;
							
						}
						GlobalInfo.isLogin = true;
						
						//保存本次登录的用户名；密码不保存，旧版本存下的也删去
						SharedPreferences settings = getSharedPreferences("userinfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.remove("password");
						editor.putString("username", username_edit.getText().toString());
						editor.commit();
						
						// The flag is cleared before use, so only one login returns to the
						// question screen.
						if(GlobalInfo.isFromQuestion) {
							GlobalInfo.isFromQuestion = false;
							Intent intent = new Intent();
							intent.setClass(Login_Activity.this, Question_Activity.class);
							startActivity(intent);
							finish();
							
						} else {
							Intent intent = new Intent();
							intent.setClass(Login_Activity.this, UserCenter_Activity.class);
							startActivity(intent);
							finish();
						}
					}
				}
			} catch (Exception e) {
				Toast.makeText(Login_Activity.this, "与服务器交互异常，请稍后再尝试重新请求", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(Login_Activity.this, "联网返回失败，请重新尝试", Toast.LENGTH_SHORT).show();
			if(loading != null) {
				loading.dismiss();
			}
		}
	}

	@Override
	public void cancelNetwork() {
		if(loading != null) {
			loading.dismiss();
		}
		mt = null;
	}
	
	/**
	 * Cancelling the loading dialog, for example with Back, cancels the running login and also
	 * closes this screen.
	 */
	private void showLoading() {
		if(loading == null) {
			loading = new LoadingDialog(Login_Activity.this);
			loading.setCanceledOnTouchOutside(false);
			loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(mt != null) {
						mt.cancel(true);
						mt = null;
					}
					finish();
				}
			});
		}
		loading.show();
	}

	/**
	 * Left empty because startNetwork already shows the loading dialog before execute.
	 */
	@Override
	public void preExecute() {
		
	}


}
