package unnamed;

/**
 * Password reset of the reset screen; captchaJson as in IRegisterPresenter.
 */
public interface IResetPwdPresenter {
    void resetPassword(String account, String password, String captchaJson);
}
