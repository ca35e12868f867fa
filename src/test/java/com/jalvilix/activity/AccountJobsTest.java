package com.jalvilix.activity;

import static com.jalvilix.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velverix.NewProcess.await;
import static velverix.NewProcess.field;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.PopupMenu;

import com.jalvilix.domain.DashDoardActivity;
import com.jalvilix.domain.LoginView;
import com.jalvilix.domain.PendingBillsActivity;
import com.jalvilix.domain.RegrastraionView;
import com.jalvilix.domain.SplassView;
import com.selvenex.userapp.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ShopServer;
import server.StubServers;

/** Register, confirm by OTP, log in and route, forgot password, profile, logout. */
@RunWith(LegacyApacheRunner.class)
public class AccountJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StubServers.start();
    }

    private static void fillRegistration(Activity reg, String email, String phone, String password) {
        type(reg, R.id.input_fname, "M\u012bra");
        type(reg, R.id.input_sname, "Iyer");
        type(reg, R.id.input_email, email);
        type(reg, R.id.input_mobile, phone);
        type(reg, R.id.input_password, password);
        type(reg, R.id.input_user, "meera");
    }

    @Test
    public void registerConfirmPhoneByOtpLogInAndGoHome() throws Exception {
        RegrastraionView reg = open(RegrastraionView.class);
        fillRegistration(reg, "meera@mail.example", "09123456780", "0724#519");
        click(reg, R.id.login);
        Activity otp = open(next(reg, OtpView.class));
        assertEquals("meera", new JSONObject((String) field(reg, "job")).getString("username"));
        assertFalse(StubServers.PLAIN.contains("admin.example/MobileAPI/RegisterUser"));

        type(otp, R.id.otpview, "x");
        assertEquals("Please check Otp", toast(() -> click(otp, R.id.login)));
        assertEquals("OTP sent to 09123456780", toast(() -> click(otp, R.id.resend)));
        assertFalse(StubServers.PLAIN.contains("admin.shop.example/MobileAPI/OtpVerified/sendotp"));
        type(otp, R.id.otpview, ShopServer.otp("09123456780"));
        click(otp, R.id.login);
        Intent toLogin = next(otp, LoginView.class);
        assertEquals("meera@mail.example", toLogin.getStringExtra("emailintent"));

        LoginView login = (LoginView) open(toLogin);
        assertEquals("meera@mail.example", text(login.getWindow().getDecorView(), R.id.input_email));
        type(login, R.id.input_password, "0724#519");
        click(login, R.id.login);
        next(login, MainView.class);
        assertEquals("09123456780", prefs().getString("phone", null));
        assertEquals("0724#519", prefs().getString("password", null));
        assertEquals("M\u012bra", ShopServer.customer(prefs().getString("cid", null)).getString("firstname"));
        assertFalse(StubServers.PLAIN.contains("admin.shop.example/MobileAPI/UserLogin"));
    }

    @Test
    public void registrationChecksItsFieldsAndSendsKnownEmailsToLogin() throws Exception {
        RegrastraionView reg = open(RegrastraionView.class);
        fillRegistration(reg, "", "9123456781", "pass1234");
        assertEquals("please enter your email first", toast(() -> click(reg, R.id.login)));
        type(reg, R.id.input_email, "meera@mail");
        assertEquals("Not Valid Email", toast(() -> click(reg, R.id.login)));
        type(reg, R.id.input_email, "ravi@mail.example");
        type(reg, R.id.input_password, "abc");
        assertEquals("Password should be minimum 4 character", toast(() -> click(reg, R.id.login)));
        assertTrue(shadowOf(reg).peekNextStartedActivity() == null);

        logIn("ravi@mail.example", 0);
        type(reg, R.id.input_password, "pass1234");
        assertEquals("User is already registered. Please login to continue", toast(() -> click(reg, R.id.login)));
        assertEquals("ravi@mail.example", next(reg, LoginView.class).getStringExtra("emailintent"));
    }

    @Test
    public void splashWithStoredCustomerShowsTheBillAndOpensPendingBills() throws Exception {
        String cid = logIn("splash@mail.example", 0);
        ShopServer.addBill(cid, "INV-S1", 120);
        SplassView splash = open(SplassView.class);
        await("bill dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Invoice Number : INV-S1"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(splash, PendingBillsActivity.class);
        assertFalse(StubServers.PLAIN.contains("admin.example/Versioninfo"));
    }

    @Test
    public void splashWithAnUpdateDueAndNoAppForTheStoreLinkSaysSo() throws Exception {
        logIn("updatedue@mail.example", 0);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.selvenex.userapp").versionCode = 0;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        open(SplassView.class);
        await("update message", () -> ShadowToast.getTextOfLatestToast() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("No application can handle this request. Please install a webbrowser", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginShowsTheServersMessageAndChecksTheEmail() throws Exception {
        logIn("wrongpw@mail.example", 0);
        LoginView login = open(LoginView.class);
        type(login, R.id.input_email, "wrongpw@mail.example");
        type(login, R.id.input_password, "nope1234");
        assertEquals("Invalid email or password", toast(() -> click(login, R.id.login)));
        type(login, R.id.input_email, "wrongpw@mail");
        assertEquals("Not Valid Email", toast(() -> click(login, R.id.login)));
        assertTrue(shadowOf(login).peekNextStartedActivity() == null);
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        logIn("forgot@mail.example", 0);
        LoginView login = open(LoginView.class);
        type(login, R.id.input_email, "forgot@mail.example");
        assertEquals("Password sent to your email", toast(() -> click(login, R.id.link_forgetpassword)));
        type(login, R.id.input_email, "nobody@mail.example");
        assertEquals("Email not found", toast(() -> click(login, R.id.link_forgetpassword)));
        assertFalse(StubServers.PLAIN.contains("admin.shop.example/MobileAPI/ForgetPin/forget_password"));
    }

    @Test
    public void updateProfileWithNewPhoneConfirmedByOtp() throws Exception {
        String cid = logIn("update@mail.example", 0);
        UpdateProfileView update = open(UpdateProfileView.class);
        await("profile filled in", () -> text(update.getWindow().getDecorView(), R.id.input_fname).equals("Test"));
        type(update, R.id.input_mobile, "9988776655");
        type(update, R.id.input_password, "pass1234");
        click(update, R.id.login);
        Intent toOtp = next(update, UpdateOtpView.class);
        assertEquals("9988776655", prefs().getString("phone", null));

        Activity otp = open(toOtp);
        type(otp, R.id.otpview, toOtp.getStringExtra("otp"));
        click(otp, R.id.login);
        next(otp, LoginView.class);
        assertEquals("9988776655", ShopServer.customer(cid).getString("phone"));
        assertFalse(StubServers.PLAIN.contains("admin.example/MobileAPI/UserLogin/update_customer_profile"));
        assertFalse(StubServers.PLAIN.contains("admin.shop.example/MobileAPI/OtpVerified/update_userdata"));
    }

    @Test
    public void profileDisplayIsReadAgainAfterAnUpdate() throws Exception {
        logIn("show@mail.example", 0);
        UserInfoView info = open(UserInfoView.class);
        await("profile shown", () -> text(info.getWindow().getDecorView(), R.id.firstnme).equals("Test Customer"));
        assertEquals("show@mail.example", text(info.getWindow().getDecorView(), R.id.emailtext));
        assertFalse(StubServers.PLAIN.contains("admin.example/MobileAPI/UserLogin/FetchProfileDetails"));

        click(info, R.id.updateprofile);
        Intent toUpdate = next(info, UpdateProfileView.class);
        Activity update = open(toUpdate);
        await("profile filled in", () -> text(update.getWindow().getDecorView(), R.id.input_fname).equals("Test"));
        type(update, R.id.input_fname, "Sita Devi");
        type(update, R.id.input_password, "pass1234");
        click(update, R.id.login);
        next(update, LoginView.class);
        shadowOf(info).receiveResult(toUpdate, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        await("profile read again", () -> text(info.getWindow().getDecorView(), R.id.firstnme).equals("Sita Devi Customer"));
    }

    @Test
    public void logoutFromHomeAndDashboardMenus() throws Exception {
        for (Class<? extends Activity> home : new Class[]{MainView.class, DashDoardActivity.class}) {
            logIn("logout@mail.example", 0);
            Activity screen = open(home);
            click(screen, R.id.setting);
            ((PopupMenu) field(screen, "popup")).getMenu().performIdentifierAction(R.id.seven, 0);
            assertEquals("nothing", prefs().getString("cid", null));
            next(screen, LoginView.class);
            assertTrue(screen.isFinishing());
        }
    }
}
