/*
 * Stand-in for the ERP host API (com.zenvonor.accpac.sm): not the real product.
 * The system database: its organizations, its shared data directory and its users, whose
 * passwords (from the data file, changed in memory) are checked here.
 */
package com.zenvonor.accpac.sm;

public class SharedDataSet {
    public enum PasswordStatus {
        Success, IncorrectUserOrPassword, LockedOut, AccountDisabled, NotComplex, TooShort, NotAtThisTime,
        AlreadyUsed, TooLong, ContainsInvalidCharacters, HasNonLetterFirst, NotAllowedToChange
    }

    private static final int MIN_LENGTH = 4;
    private static final int MAX_LENGTH = 64;

    private final SmData data = SmData.get();

    public SharedDataSet() {
    }

    public Organizations getOrganizations() {
        return new Organizations(data);
    }

    public String getDirectory() {
        return data.directory();
    }

    SmData.UserDef user(String userID) {
        return userID == null ? null : data.users.get(ASCIIComparer.toUpperCase(userID.trim()));
    }

    public PasswordStatus checkValidLogin(String userID, String password) {
        final SmData.UserDef u = user(userID);
        if (u == null || password == null || !u.password.equals(password)) {
            return PasswordStatus.IncorrectUserOrPassword;
        } else if (u.status.equals("disabled")) {
            return PasswordStatus.AccountDisabled;
        } else if (u.status.equals("locked")) {
            return PasswordStatus.LockedOut;
        }
        return PasswordStatus.Success;
    }

    public PasswordStatus changePassword(String userID, String oldPassword, String newPassword) {
        final PasswordStatus login = checkValidLogin(userID, oldPassword);
        if (login != PasswordStatus.Success) {
            return login;
        }
        final SmData.UserDef u = user(userID);
        synchronized (u) {
            final PasswordStatus rule = checkRules(u, newPassword);
            if (rule == PasswordStatus.Success) {
                u.oldPasswords.add(u.password);
                u.password = newPassword;
            }
            return rule;
        }
    }

    /** A new password: 4 to 64 printable ASCII characters, a letter first, a letter and a digit, not used before. */
    private static PasswordStatus checkRules(SmData.UserDef u, String pwd) {
        if (!u.canChangePassword) {
            return PasswordStatus.NotAllowedToChange;
        } else if (pwd == null || pwd.length() < MIN_LENGTH) {
            return PasswordStatus.TooShort;
        } else if (pwd.length() > MAX_LENGTH) {
            return PasswordStatus.TooLong;
        }
        boolean letter = false, digit = false;
        for (char c : pwd.toCharArray()) {
            if (c < 33 || c > 126) {
                return PasswordStatus.ContainsInvalidCharacters;
            }
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        if (!Character.isLetter(pwd.charAt(0))) {
            return PasswordStatus.HasNonLetterFirst;
        } else if (!letter || !digit) {
            return PasswordStatus.NotComplex;
        } else if (pwd.equals(u.password) || u.oldPasswords.contains(pwd)) {
            return PasswordStatus.AlreadyUsed;
        }
        return PasswordStatus.Success;
    }
}
