// Stands in for the Douyin SDK login plugin (platform id 7): Douyin reports itself absent.
package unnamed;

public class DouyinLogin extends AbsentLoginPlatform {

    @Override
    public int getPlatformId() {
        return 7;
    }

    @Override
    public String getPlatformName() {
        return "Douyin login";
    }
}
