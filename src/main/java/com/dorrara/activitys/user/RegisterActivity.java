/*
 * Lets a user sign up with a phone number or email, a password typed twice and a verification
 * code. A click on get-code checks the network and username, asks the server to send a code, then
 * runs a one-second interval on the main thread that counts the button down and re-enables it.
 * codeObser and mDisposable hold that countdown, and they are shared by the get-code,
 * register-success and onDestroy paths. A click on register runs the same checks plus password
 * checks, then posts the registration and closes the screen when the server's error code is 1.
 */
package com.dorrara.activitys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.tortetec.example.R;
import com.dorrara.base.RxBaseActivity;
import com.dorrara.network.NvResponse;
import com.dorrara.network.RetrofitHelper;
import com.dorrara.network.g4models.api.UserService;
import com.dorrara.utils.CommonUtil;
import com.dorrara.utils.RegexpUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends RxBaseActivity {
    @BindView(R.id.et_username)
    EditText mEtUsername;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.et_repeatpassword)
    EditText mEtRePassword;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.bt_getcode)
    Button mBtGetCode;

    /**
     * Retrofit service fetched in initViews. Both the code request and the registration go through
     * it, so it must be set before either button is clicked.
     */
    UserService userService;

    @Override
    public void initViews(Bundle savedInstanceState) {
        userService = RetrofitHelper.getLiveAPI();
    }

    /**
     * Both buttons route here and the view id picks the action. Any other id does nothing.
     */
    @OnClick({ R.id.bt_getcode, R.id.bt_register })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_register: {
                userRegister();
            }
            break;
            case R.id.bt_getcode: {
                GetCode();
            }
            break;
        }
    }

    /**
     * Checks run in this order: network and username, non-empty password, then matching repeat.
     * Each failed check shows a toast and returns before any request. The code field is sent as
     * typed, with no check of its own.
     */
    private void userRegister() {
        String username = mEtUsername.getText().toString().trim();
        if (!checkAvailabe()) return;

        String password = mEtPassword.getText().toString().trim();
        // The input is trimmed first, so a password of only spaces counts as empty here.
        if (password == null || "".equals(password)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_password),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String repassword = mEtRePassword.getText().toString().trim();
        // Both fields are compared after trimming, so "abc " and "abc" match.
        if (!password.equals(repassword)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_repassword),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        String code = mEtCode.getText().toString().trim();
        userService.registerUser(username, password, code).enqueue(new Callback<NvResponse>() {
            @Override
            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                CommonUtil.log("registerUser onResponse==" + response.code());
                // Only an HTTP 2xx reply is read. Other statuses are logged and show no toast.
                if (response.isSuccessful()) {
                    NvResponse nvResponse = response.body();
                    CommonUtil.log("registerUser onResponse==" + new Gson().toJson(nvResponse));
                    // Error code 1 means success. The running countdown, if any, is stopped and
                    // both shared fields are cleared before finish, so the interval no longer
                    // updates the button of a closed screen. Any other code shows the server's own
                    // message.
                    if (nvResponse.getErrorCode() == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.success_register),
                                Toast.LENGTH_SHORT).show();
                        if (mDisposable != null) {
                            mDisposable.dispose();
                        }
                        codeObser = null;
                        mDisposable = null;
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), nvResponse.getMsg(),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtil.log("registerUser error NvResponse null code" + response.code());
                }
            }

            // A network or conversion failure is only logged, and the user sees no message.
            @Override
            public void onFailure(Call<NvResponse> call, Throwable t) {
                CommonUtil.log("onFailure");
                CommonUtil.log(t.getMessage());
            }
        });
    }

    /**
     * Shared gate for both buttons. It returns false with a toast when there is no network, or
     * when the trimmed username matches neither RegexpUtils.checkPhone nor checkEmail. Otherwise
     * it returns true.
     */
    private boolean checkAvailabe() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), R.string.tip_no_network, Toast.LENGTH_SHORT).show();
            return false;
        }

        String username = mEtUsername.getText().toString().trim();
        if (RegexpUtils.checkPhone(username) || RegexpUtils.checkEmail(username)) {
            return true;
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.error_phone_or_email),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Non-null while a countdown is live, and GetCode returns early when it is set, so a second
     * countdown can't start. It is cleared when the count reaches 60, on error, and on successful
     * registration.
     */
    Observable<Long> codeObser;
    /**
     * Handle received in onSubscribe of the live countdown. It is used to stop the countdown at
     * tick 60, on registration success, or in onDestroy.
     */
    Disposable mDisposable;

    /**
     * The button is disabled and relabelled before the request, so repeat clicks during the
     * request do nothing even though codeObser is still null until a reply or failure arrives.
     */
    private void GetCode() {
        if (!checkAvailabe()) return;

        if (codeObser != null) return;
        mBtGetCode.setText(getString(R.string.getcodeing));
        mBtGetCode.setEnabled(false);
        userService.getcode(mEtUsername.getText().toString().trim()).enqueue(new Callback<NvResponse>() {
            @Override
            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                CommonUtil.log("getcode onResponse==" + response.code());
                //启动获取验证码按钮的倒计时。
                codeObser = Observable.interval(1, TimeUnit.SECONDS);
                // The countdown starts whatever the HTTP status was; the toasts below only report
                // it. interval emits 0, 1, 2 and so on, one per second, after a first one-second
                // wait. observeOn moves each tick to the main thread so the button can be changed.
                codeObser.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                CommonUtil.log("onSubscribe：");
                                mDisposable = d;
                            }

                            @Override
                            public void onNext(Long aLong) {
                                // Worked count: tick 0 shows "60S" and tick 59 shows "1S". Tick 60
                                // comes about 61 seconds after the reply; it restores the label,
                                // re-enables the button and disposes the subscription so interval
                                // stops.
                                if (aLong >= 60) {
                                    mBtGetCode.setEnabled(true);
                                    mBtGetCode.setText(getResources().getText(R.string.getcheckcode));
                                    if (mDisposable != null) {
                                        mDisposable.dispose();
                                    }
                                    codeObser = null;
                                    mDisposable = null;
                                } else {
                                    mBtGetCode.setText((60 - aLong) + "S");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Clears both shared fields so GetCode's early return no longer
                                // blocks a new request. The button's label and enabled state are
                                // left as they are.
                                CommonUtil.log("onError：" + e.getMessage());
                                codeObser = null;
                                mDisposable = null;
                            }

                            @Override
                            public void onComplete() {
                                CommonUtil.log("onComplete");
                            }
                        });

                // Code 1 and code 0 each get their own toast, and any other code shows none. A
                // non-2xx status shows fail_getcode while the countdown still runs.
                if (response.isSuccessful()) {
                    NvResponse nvResponse = response.body();
                    if (nvResponse.getErrorCode() == 1) {
                        //验证码发送成功
                        Toast.makeText(getApplicationContext(), R.string.tip_send_code,
                                Toast.LENGTH_SHORT).show();
                    } else if (nvResponse.getErrorCode() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.tip_send_code2,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtil.log("getcode error NvResponse null code=" + response.code());
                    Toast.makeText(getApplicationContext(), getString(R.string.fail_getcode),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NvResponse> call, Throwable t) {
                // On a network failure the same 60-tick countdown runs, with no toast, so the
                // button is held for the same time as after a reply.
                CommonUtil.log(t.getMessage());
                //启动获取验证码按钮的倒计时。
                codeObser = Observable.interval(1, TimeUnit.SECONDS);
                codeObser.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                CommonUtil.log("onSubscribe：");
                                mDisposable = d;
                            }

                            @Override
                            public void onNext(Long aLong) {
                                if (aLong >= 60) {
                                    mBtGetCode.setEnabled(true);
                                    mBtGetCode.setText(getResources().getText(R.string.getcheckcode));
                                    if (mDisposable != null) {
                                        mDisposable.dispose();
                                    }
                                    codeObser = null;
                                    mDisposable = null;
                                } else {
                                    mBtGetCode.setText((60 - aLong) + "S");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                CommonUtil.log("onError：" + e.getMessage());
                                codeObser = null;
                                mDisposable = null;
                            }

                            @Override
                            public void onComplete() {
                                CommonUtil.log("onComplete");
                            }
                        });
            }
        });
    }

    /**
     * Stops a live countdown so no tick reaches the button after the screen is gone. codeObser is
     * left as it is; nothing reads it once the activity has ended.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.g4_registeractivity;
    }

    @Override
    public void initToolBar() {

    }
}
