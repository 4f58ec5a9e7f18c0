/*
 * Lets a signed-in user change the password by entering the old one and a new one. initToolBar
 * binds the views and sets a title and back button on the top bar. A click on modify checks that
 * both trimmed passwords are non-empty, reads the stored user id and Authorization token from
 * SPUtils, and posts the change. On error code 1 the new password is saved under "password" in
 * SPUtils and the screen closes; failed replies show a failure toast, and a network failure is
 * only logged.
 */
package com.dorrara.activitys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tortetec.example.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.UserService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.SPUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPwdActivity extends RxBaseActivity {
    @BindView(R.id.topbar)
    QMUITopBarLayout mTopBar;
    @BindView(R.id.et_username)
    EditText mEtUsername;
    @BindView(R.id.et_oldpassword)
    EditText mEtOldpassword;
    @BindView(R.id.et_newpassword)
    EditText mEtNewpassword;

    UserService userService;

    @Override
    public void initViews(Bundle savedInstanceState) {
        userService = RetrofitHelper.getLiveAPI();
    }

    @Override
    public void initToolBar() {
        QMUIStatusBarHelper.translucent(this);
        // Binding must come before mTopBar is used on the next lines, or those calls would hit a
        // null field.
        ButterKnife.bind(this);
        mTopBar.setTitle(getString(R.string.user_resetpassword));
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Only one button is bound, so the switch can only match btn_modify.
     */
    @OnClick(R.id.btn_modify)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_modify: {
                modify();
            }
            break;
        }
    }

    /**
     * Each empty field stops with the same error_password toast before any request, so the message
     * does not say which field was empty.
     */
    private void modify() {
        String oldPassword = mEtOldpassword.getText().toString().trim();
        if (oldPassword == null || "".equals(oldPassword)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String newPassword = mEtNewpassword.getText().toString().trim();
        if (newPassword == null || "".equals(newPassword)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Reads the id stored as an int, falling back to 4 when absent, and sends it as text. The
        // token falls back to an empty string. A stored value of another type would fail the cast.
        int id = (int) SPUtils.get(getApplicationContext(), "id", 4);
        String token = (String) SPUtils.get(getApplicationContext(), "Authorization", "");

        userService.updateuserpassword(token, String.valueOf(id), oldPassword, newPassword)
                .enqueue(new Callback<NvResponse>() {
                    @Override
                    public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                        CommonUtil.log("updateuserpassword onResponse==" + new Gson().toJson(response.code()));
                        if (response.isSuccessful() && response.body() != null) {
                            NvResponse nvResponse = response.body();
                            // Only error code 1 counts as success. Every other code, and any
                            // unsuccessful HTTP response or reply without a body, shows the same
                            // failure toast.
                            if (nvResponse.getErrorCode() == 1) {
                                // The password is saved only after the server has accepted the
                                // change, so the stored value follows the server's.
                                SPUtils.put(getApplicationContext(), "password", newPassword);
                                Toast.makeText(getApplicationContext(), getString(R.string.success_modify),
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.fail_modify),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            CommonUtil.log("updateuserpassword error NvResponse null code" + response.code());
                            Toast.makeText(getApplicationContext(), getString(R.string.fail_modify),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<NvResponse> call, Throwable t) {
                        CommonUtil.log("updateuserpassword onFailure");
                        CommonUtil.log(t.getMessage());
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reset_pwd;
    }
}
