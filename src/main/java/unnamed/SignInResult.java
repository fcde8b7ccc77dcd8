package unnamed;

/**
 * Outcome of the daily sign-in: the API status and, on success, the points batch it granted.
 */
public class SignInResult {
    public Integer status = null;
    public SignInInfo info = null;

    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getErrorCode() {
        return status;
    }

    public void setInfo(SignInInfo info) {
        this.info = info;
    }

    public SignInInfo getSignInInfo() {
        return info;
    }
}
