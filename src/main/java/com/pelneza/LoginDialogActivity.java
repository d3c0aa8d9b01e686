/*
 * Login screen that checks the typed username and password, calls login(), and turns its status
 * into a message. On success it stores the user id and name in the "userInfo" preferences read at
 * startup and in Base's fields. If started with type "collection" and a ring_id, it then records
 * that ring as collected. The register button switches to RegisterDialogActivity and closes this
 * screen.
 */
package com.pelneza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

/*
 * 登录对话框
 */
public class LoginDialogActivity extends Base {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Base.activityList.add(this);
		// 绘制底部菜单
		initMenu();
		// 设置login_dialog.xml布局文件
		setContentView(R.layout.login_dialog);
		LayoutInflater inflater = getLayoutInflater();
		View parentLayout = inflater.inflate(
				R.layout.main, null);
		bottom_menu_layout = (RelativeLayout) parentLayout
				.findViewById(R.id.bottom_menu_layout);
		bottom_menu_layout.setVisibility(View.GONE);
		ImageButton login_button_ImageButton = (ImageButton) this
				.findViewById(R.id.login_button_ImageButton);
		ImageButton register_button_ImageButton = (ImageButton) this
				.findViewById(R.id.register_button_ImageButton);
		// 注册监听器
		login_button_ImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 找到登录对话框的控件
				EditText username_editText = (EditText) LoginDialogActivity.this
						.findViewById(R.id.username_editText);
				EditText password_editText = (EditText) LoginDialogActivity.this
						.findViewById(R.id.password_editText);
				// 取出用户名、密码数据
				String usernametext = username_editText.getText().toString();
				String passwordtext = password_editText.getText().toString();
				// 数据校验
				if (invalid(usernametext) || invalid(passwordtext)) {
					Toast.makeText(LoginDialogActivity.this, "发现非法字符，请修改",
							Toast.LENGTH_LONG).show();
					return;
				}
				// 简单校验，不为空即可
				if (usernametext.equals("") || passwordtext.equals("")) {
					Toast.makeText(LoginDialogActivity.this, "请输入用户名、密码",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Status 0 means a parameter error, -1 an unknown user, -2 a wrong password; any
				// other value is taken as the user id, e.g. 57 is saved as userid 57.
				int stauts = login(usernametext, passwordtext);
				if (stauts == 0) {
					Toast.makeText(LoginDialogActivity.this, "登陆失败，参数错误",
							Toast.LENGTH_LONG).show();
				} else if (stauts == -1) {
					Toast.makeText(LoginDialogActivity.this, "用户名不存在",
							Toast.LENGTH_LONG).show();
				} else if (stauts == -2) {
					Toast.makeText(LoginDialogActivity.this, "密码错误",
							Toast.LENGTH_LONG).show();
				} else {
					// 登陆成功，将userid,username存放在本地
					Toast.makeText(LoginDialogActivity.this, "登陆成功",
							Toast.LENGTH_SHORT).show();
					// 打开userInfo以保存userid,username
					SharedPreferences userInfo = getSharedPreferences(
							"userInfo", MODE_PRIVATE);
					// 取得SharedPreferences.Editor对象
					SharedPreferences.Editor editor = userInfo.edit();
					editor.putInt("userid", stauts);
					editor.putString("username", usernametext);
					// commit() writes the preferences synchronously before continuing.
					editor.commit();
					// 也存在全局变量中
					userid = stauts;
					username = usernametext;
					String type=getIntent().getStringExtra("type");
					// Defaults to 0 when no ring_id extra was passed.
					int ring_id=getIntent().getIntExtra("ring_id", 0);
					//登陆后收藏铃声
					if(type!=null&&type.equals("collection")==true){
						// finish() only asks for the screen to close, so the collection request
						// and its toast below still run in this click handler.
						finish();
						int status=addMemberRingRecord("collection", ring_id);
						// Status 1 means newly collected; any other result is reported as already
						// collected.
						if(status==1){
							Toast.makeText(LoginDialogActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(LoginDialogActivity.this, "您已收藏过了", Toast.LENGTH_LONG).show();
						}						
					}else{
						finish();
					}					
				}
			}

		});
		register_button_ImageButton
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(LoginDialogActivity.this,
								RegisterDialogActivity.class);
						LoginDialogActivity.this.startActivity(intent);
						// Closing here means Back from registration does not return to this login
						// screen.
						finish();
					}
				});
	}

}
