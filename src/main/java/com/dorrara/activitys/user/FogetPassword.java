/*
 * Resets an account password in two steps: the user asks for a verification code for a phone
 * number or email, then submits that code with a new password. Clicks arrive through onClick,
 * which routes to GetCode or modify, and both first pass checkAvailabe for network access and a
 * valid username. Once the server answers, GetCode starts a one-second RxJava interval that counts
 * the button down and re-enables it after sixty ticks. The interval lives in codeObser and
 * mDisposable. GetCode, modify's success path and onDestroy all read and clear these, so a
 * non-null codeObser means a countdown is running.
 */
package com.dorrara.activitys.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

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

public class FogetPassword extends RxBaseActivity {
    @BindView(R.id.et_username)
    EditText mEtUsername;
    @BindView(R.id.et_newpassword)
    EditText mEtNewpassword;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.bt_getcode)
    Button mBtGetCode;
    /**
     * Non-null only while a countdown runs. GetCode uses it to refuse a second request. It is
     * reset to null when the countdown ends, errors, or the password is changed.
     */
    Observable<Long> codeObser;
    /**
     * Handle received in onSubscribe. Disposing it stops the countdown, so onNext no longer
     * touches the button.
     */
    Disposable mDisposable;
    UserService userService;


    @Override
    public void initViews(Bundle savedInstanceState) {
        // Must be set here before any click, because modify and GetCode call the service without a
        // null check.
        userService = RetrofitHelper.getLiveAPI();
    }

    @Override
    public void initToolBar() {

    }


    @OnClick({R.id.btn_modify, R.id.bt_getcode})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_modify:
                modify();
                break;
            case R.id.bt_getcode:
                GetCode();
                break;
        }
    }


    private void modify() {
        // Stops with a toast when the device is offline or the username is neither a phone number
        // nor an email.
        if (!checkAvailabe()) return;
        String phonestr = mEtUsername.getText().toString().trim();
        if (!RegexpUtils.checkPhone(phonestr) && !RegexpUtils.checkEmail(phonestr)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_phone_or_email), Toast.LENGTH_SHORT).show();
            return;
        }
        String passwordstr = mEtNewpassword.getText().toString().trim();
        // Only the password has to be non-empty. The code field is sent as typed, even when empty.
        if (passwordstr == null || "".equals(passwordstr)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_password), Toast.LENGTH_SHORT).show();
            return;
        }
        String codestr = mEtCode.getText().toString().trim();
        // enqueue is asynchronous, and Retrofit on Android delivers the callbacks on the main
        // thread, which the toasts and finish below rely on.
        userService.resetpwd(phonestr, passwordstr, codestr).enqueue(new Callback<NvResponse>() {
            @Override
            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                CommonUtil.log("resetpwd onResponse==" + response.code());
                //修改成功，结束
                if (response.isSuccessful() && response.body() != null) {
                    // An errorCode of 1 means the reset was accepted. Any other code, a non-2xx
                    // status or an empty body shows the failure toast.
                    if (response.body().getErrorCode() == 1) {
                        Toast.makeText(getApplicationContext(), getString(R.string.success_modify), Toast.LENGTH_SHORT).show();
                        // A countdown started by GetCode may still be running. Stopping it before
                        // finish keeps onNext from updating the button of a closed screen.
                        if (mDisposable != null) {
                            mDisposable.dispose();
                        }
                        codeObser = null;
                        mDisposable = null;
                        FogetPassword.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.fail_modify), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtil.log("resetpwd error NvResponse null code" + response.code());
                    Toast.makeText(getApplicationContext(), getString(R.string.fail_modify), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // A transport failure is only logged, and no message is shown to the user.
            @Override
            public void onFailure(Call<NvResponse> call, Throwable t) {
                CommonUtil.log("onFailure");
                CommonUtil.log(t.getMessage());
            }
        });
    }

    /**
     * Shared gate for both actions. It returns false after a toast when offline or when the
     * trimmed username matches neither the phone nor the email pattern. For example, "abc" fails
     * both checks and shows error_phone_or_email.
     */
    private boolean checkAvailabe() {
        if (!CommonUtil.isNetworkAvailable(this)) {
            Toast.makeText(getApplicationContext(), R.string.tip_no_network, Toast.LENGTH_SHORT).show();
            return false;
        }
        String username = mEtUsername.getText().toString().trim();
        if (!RegexpUtils.checkPhone(username) && !RegexpUtils.checkEmail(username)) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_phone_or_email), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void GetCode() {
        if (!checkAvailabe()) return;
        // A running countdown means a code was just requested, so a repeated tap is ignored.
        if (codeObser != null) {
            return;
        }
        // Disabling the button blocks a second request while this one is in flight, because
        // codeObser stays null until the response arrives.
        mBtGetCode.setText(getString(R.string.getcodeing));
        mBtGetCode.setEnabled(false);
        String username = mEtUsername.getText().toString().trim();
        userService.getcode(username).enqueue(new Callback<NvResponse>() {
            @Override
            public void onResponse(Call<NvResponse> call, Response<NvResponse> response) {
                CommonUtil.log("getcode onResponse==" + response.code());
                NvResponse nvResponse = response.body();
                // The countdown is set up on every HTTP response, before the body is examined. The
                // button therefore stays locked for the full period whatever the server replied.
                codeObser = Observable.interval(1, TimeUnit.SECONDS);
                codeObser.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        CommonUtil.log("onSubscribe：");
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // interval emits 0, 1, 2, … one second apart. Tick 0 shows "60S" and tick
                        // 59 shows "1S". Tick 60, about 61 seconds after the response, restores
                        // the button and clears the countdown state.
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

                if (response.isSuccessful() && nvResponse != null) {
                    // Codes 1 and 0 each show their own notice, and any other errorCode shows
                    // nothing.
                    if (nvResponse.getErrorCode() == 1) {
                        Toast.makeText(getApplicationContext(), R.string.tip_send_code, Toast.LENGTH_SHORT).show();
                    } else if (nvResponse.getErrorCode() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.tip_send_code2, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    CommonUtil.log("getcode error NvResponse null code=" + response.code());
                    Toast.makeText(getApplicationContext(), getString(R.string.fail_getcode), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // No countdown was started on a transport failure, so the button is re-enabled at
            // once.
            @Override
            public void onFailure(Call<NvResponse> call, Throwable t) {
                CommonUtil.log(t.getMessage());
                mBtGetCode.setEnabled(true);
                mBtGetCode.setText(getResources().getText(R.string.getcheckcode));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops the interval, which would otherwise keep firing and writing to the
        // button after the activity is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.g4_forgotpassword;
    }
}
