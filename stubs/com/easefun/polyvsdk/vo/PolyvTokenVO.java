// Replacement for the video SDK's play token answer: its message and the token.
package com.easefun.polyvsdk.vo;

public class PolyvTokenVO {
    private final String message;
    private final TokenDataVO tokenDataVO;

    public PolyvTokenVO(String message, String token) {
        this.message = message;
        this.tokenDataVO = new TokenDataVO(token);
    }

    public String getMessage() {
        return message;
    }

    public TokenDataVO getTokenDataVO() {
        return tokenDataVO;
    }

    public static class TokenDataVO {
        private final String token;

        TokenDataVO(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
