/*
 * Validates a registration form and registers the user through the inherited register call. A
 * button tap reads the username, password and email fields and checks them in a fixed order, and
 * the first rule that fails is shown as a toast. If register returns -1 or -2 a toast explains the
 * failure. Any other return value is treated as the new user's id: it is saved to the "userInfo"
 * preferences and to the inherited userid and username fields, and then the activity finishes.
 */
package com.pelneza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class RegisterDialogActivity extends Base {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activityList.add(this);

		initMenu();
		setContentView(R.layout.register_dialog);
		ImageButton register_button_ImageButton = (ImageButton) findViewById(R.id.register_button_ImageButton);
		register_button_ImageButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText mUsername = (EditText) findViewById(R.id.username_editText);
				EditText mPassword = (EditText) findViewById(R.id.password_editText);
				EditText mEmail = (EditText) findViewById(R.id.email_editText);
				String usernametext = mUsername.getText().toString();
				String password = mPassword.getText().toString();
				String email = mEmail.getText().toString();
				// The character check comes first, so illegal characters are reported even when a
				// field is also empty or too short.
				if (invalid(usernametext) || invalid(password)
						|| invalid(email)) {
					Toast.makeText(RegisterDialogActivity.this, "发现非法字符，请修改", Toast.LENGTH_LONG)
							.show();
				} else if (usernametext.equals("") || password.equals("") || email.equals("")) {
					Toast.makeText(RegisterDialogActivity.this, "请填写完整注册信息", Toast.LENGTH_LONG)
							.show();

				} else if (usernametext.length()<2 || usernametext.length()>20) {
					Toast.makeText(RegisterDialogActivity.this, "用户名为2-20位字母或数字", Toast.LENGTH_LONG)
							.show();

				} else if (password.length()<6 || password.length()>20) {
					Toast.makeText(RegisterDialogActivity.this, "密码为6-20位字母或数字", Toast.LENGTH_LONG)
							.show();

				} else if (!(email.indexOf('@') != -1 && email.indexOf('.') != -1) || email.length()>30 || email.length()<4) {
					Toast.makeText(RegisterDialogActivity.this, "电子邮箱格式不正确", Toast.LENGTH_LONG)
							.show();

				} else {
					// -1 and -2 are the only failure codes checked. Any other value, including 0
					// or other negatives, reaches the success branch and is stored as the user id.
					int stauts = register(usernametext, password, email);
					if (stauts == -1) {
						Toast.makeText(RegisterDialogActivity.this, "用户名已存在",
								Toast.LENGTH_LONG).show();
					} else if (stauts == -2) {
						Toast.makeText(RegisterDialogActivity.this, "邮箱已被注册请重新输入",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(RegisterDialogActivity.this, "注册成功",
								Toast.LENGTH_LONG).show();
						// The id and name are persisted under "userInfo" so they outlive the
						// activity, and commit writes them synchronously before the in-memory
						// fields are set.
						SharedPreferences sharedPreferences = getSharedPreferences(
								"userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences
								.edit();// 获取编辑器
						editor.putInt("userid", stauts);
						editor.putString("username", usernametext);
						editor.commit();// 提交修改
						userid = stauts;
						username = usernametext;
						finish();
					}
				}

			}

		});
	}
}
