/*
 * Pairs a Token string value with a Role. Both classes are built only through their of factories,
 * since RoleResult's constructor is private.
 */
package com.sytavik.welretra.model;

import com.sytavik.welretra.protocol.model.Role;

public class RoleResult {
    public Token response;
    public Role role;

    public static class Token {
        private String value;

        /**
         * Token has no setter, so value is fixed once of returns.
         */
        public static Token of(String value) {
            Token token = new Token();
            token.value = value;
            return token;
        }

        public String getValue() {
            return value;
        }
    }

    public static RoleResult of(Token response, Role role) {
        RoleResult result = new RoleResult();
        result.response = response;
        result.role = role;
        return result;
    }

    private RoleResult() {
    }
}
