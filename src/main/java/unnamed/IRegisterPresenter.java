package unnamed;

/**
 * Registration of the register screen. captchaJson holds the mailed code as captchaData and its
 * channel (EMAIL or SMS) as captchaType.
 */
public interface IRegisterPresenter {
    void register(String account, String password, String captchaJson);
}
