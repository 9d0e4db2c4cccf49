package tr.gov.garnerix.imza.websocket.ui;

import java.util.Scanner;

/**
 * Values are read lazily from application.properties on the classpath and cached per instance; a
 * missing key returns null and is looked up again on the next call.
 */
public class UISettings {
    private String appLogoImage;
    private String appName;
    private String appFavLogoImage;

    private String getValue(String key) {
        Scanner scanner = new Scanner(getClass().getResourceAsStream("/application.properties"), "UTF-8");
        // The "\A" delimiter makes next() return the whole stream as one token.
        String text = scanner.useDelimiter("\\A").next();
        scanner.close();
        String[] lines = text.split("\r?\n");
        for (String line : lines) {
            // Compares the key exactly, with no trimming. Only the text between the first and
            // second '=' is returned (empty for an empty value), and a line holding just the key
            // throws ArrayIndexOutOfBounds.
            if (line.split("=")[0].equals(key)) {
                return line.split("=", -1)[1];
            }
        }
        return null;
    }

    public String getAppName() {
        if (appName != null)
            return appName;
        else {
            appName = getValue("app.name");
            return appName;
        }
    }

    public String getAppLogoImage() {
        if (appLogoImage != null)
            return appLogoImage;
        else {
            appLogoImage = getValue("app.logo");
            return appLogoImage;
        }
    }

    public String getAppFavLogoImage() {
        if (appFavLogoImage != null)
            return appFavLogoImage;
        else {
            appFavLogoImage = getValue("app.favLogo");
            return appFavLogoImage;
        }
    }
}
