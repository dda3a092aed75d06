package com.jalsalia.mp.data.bean;

/**
 * Captcha response. pic is the Base64 of the captcha image.
 */
public class VerificationCodeBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private String pic;
        private String captchaText;

        public String getPic() {
            return pic;
        }

        public String getCaptchaText() {
            return captchaText;
        }
    }
}
