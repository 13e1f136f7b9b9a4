/*
 * Keeps up to five Account records in each of two encrypted JSON files with the same name. One is
 * in the app's internal files directory, and the other is in a dot-directory on external storage,
 * used only while storage is mounted and the matching read or write permission is granted. Every
 * public method reads the files afresh, edits the lists and writes them back through
 * EncryptedFileStore, synchronized on the instance. Reads treat the internal file as primary and
 * take the sign from an external record with the same id only when that record is newer and has a
 * sign.
 */
package com.sytavik.accountkit.account.cache;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.sytavik.accountkit.util.PermissionUtils;
import com.sytavik.accountkit.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class AccountCache {
    // 缓存位置标志: 内部存储 / 外部存储
    public static final int SOURCE_INTERNAL = 0x1;
    /**
     * These are bit flags that can be or-ed together; updateAccount and updateAccounts act on each
     * file whose bit is set, so 0x3 covers both.
     */
    public static final int SOURCE_EXTERNAL = 0x2;

    /**
     * Maps a numeric account id to whether its type had bit 8 set. It lives only in memory, filled
     * by saveAccount and lazily by isGuest, so a new instance rebuilds it from the internal file.
     */
    private HashMap<Long, Boolean> guestFlags = new HashMap<>();

    private static final int MAX_ACCOUNTS = 5;
    private static final String EXTERNAL_DIR_NAME = ".com.sytavik.accountkit.app";
    private static final String ACCOUNT_FILE_NAME = "mena_account";

    private EncryptedFileStore store;
    private Context context;

    public AccountCache(Context context) {
        this.context = context;
        store = new EncryptedFileStore();
    }

    /**
     * An id that does not parse as a long, such as "uid" from createDefault, throws here and gets
     * no entry in the map.
     */
    private void cacheGuestFlag(Account account) {
        try {
            long id = Long.parseLong(account.getId());
            if ((account.getType() & 8) != 0) {
                guestFlags.put(id, true);
            } else {
                guestFlags.put(id, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getExternalDirPath() {
        return StorageUtils.getExternalPath() + File.separator + EXTERNAL_DIR_NAME;
    }

    private String getInternalDirPath() {
        return context.getFilesDir().getPath();
    }

    /**
     * Missing storage or a missing permission gives an immutable empty list, which the callers
     * treat like an empty file.
     */
    private List<Account> readExternalAccounts() {
        // 没有外部存储或者没有权限
        if (!StorageUtils.isExternalMounted() ||
                !PermissionUtils.checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return Collections.emptyList();
        }
        return readAccountsFile(getExternalDirPath() + File.separator + ACCOUNT_FILE_NAME);
    }

    private List<Account> readInternalAccounts() {
        return readAccountsFile(getInternalDirPath() + File.separator + ACCOUNT_FILE_NAME);
    }

    /**
     * Merges the record into each file separately, so the two files can hold different sets. The
     * external write is skipped without a word when the write permission is missing.
     */
    public synchronized void saveAccount(Account account) {
        cacheGuestFlag(account);
        List<Account> internalAccounts = readInternalAccounts();
        internalAccounts = mergeAccount(internalAccounts, account);
        writeInternalAccounts(internalAccounts);

        List<Account> externalAccounts = readExternalAccounts();
        externalAccounts = mergeAccount(externalAccounts, account);
        writeExternalAccounts(externalAccounts);
    }

    /**
     * Picks the internal record with the largest timestamp, or the newest external record if the
     * internal file is empty. Example: internal id 7 at 100 with sign "" and external id 7 at 200
     * with sign "s" returns the internal record carrying "s". Only the returned object changes;
     * nothing is written back.
     */
    public synchronized Account getCurrentAccount() {
        List<Account> internalAccounts = readInternalAccounts();
        List<Account> externalAccounts = readExternalAccounts();

        Account latest = getLatestAccount(internalAccounts);
        // 内部缓存为空时从外部缓存中选择最新的Account
        if (latest == null) {
            return getLatestAccount(externalAccounts);
        }
        // 先找到与最新Account中id相匹配的Account
        Account external = findSameAccount(externalAccounts, latest);
        // 没有要Account对应的信息
        if (external == null) {
            return latest;
        }
        // 比较最后时间与外部Account哪个更新, 取更新的一方的Sign信息
        if (external.getTimestamp() > latest.getTimestamp() && !TextUtils.isEmpty(external.getSign())) {
            latest.setSign(external.getSign());
        }
        return latest;
    }

    private static Account findSameAccount(List<Account> accounts, Account account) {
        if (accounts == null) {
            return null;
        }
        for (Account test : accounts) {
            if (test.getId().equals(account.getId())) {
                return test;
            }
        }
        return null;
    }

    /**
     * Removes each stored record whose id matches one in accounts, and rewrites a file only if
     * something was removed from it.
     */
    public synchronized void updateAccounts(int sources, List<Account> accounts) {
        if ((sources & SOURCE_INTERNAL) != 0) {
            List<Account> internalAccounts = readInternalAccounts();
            if (removeAccounts(internalAccounts, accounts)) {
                writeInternalAccounts(internalAccounts);
            }
        }

        if ((sources & SOURCE_EXTERNAL) != 0) {
            List<Account> externalAccounts = readExternalAccounts();
            if (removeAccounts(externalAccounts, accounts)) {
                writeExternalAccounts(externalAccounts);
            }
        }
    }

    // 从缓存的自动登录记录中获取用户列表
    public synchronized List<Account> getAccounts() {
        // Only the internal file supplies the list. External records can only lend a newer sign,
        // so an account stored only externally is never returned.
        List<Account> internalAccounts = readInternalAccounts();
        // 删除掉id对应name是空的记录
        for (int i = internalAccounts.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(internalAccounts.get(i).getName())) {
                internalAccounts.remove(i);
            }
        }
        // 按时间顺序降序排序内部缓存的自动登录记录
        Collections.sort(internalAccounts);
        // The sort is ascending by timestamp, so reversing puts the newest first; timestamps 30,
        // 10, 20 end up as 30, 20, 10.
        Collections.reverse(internalAccounts);

        List<Account> externalAccounts = readExternalAccounts();
        // 外部缓存的Sign较新时替换到内部缓存的Account中
        for (Account account : internalAccounts) {
            Account external = findSameAccount(externalAccounts, account);
            if (external != null && external.getTimestamp() > account.getTimestamp()) {
                // 外部缓存的时间戳比较新, 且有SignInfo, 才替换Sign到当前的Account中
                if (!TextUtils.isEmpty(external.getSign())) {
                    account.setSign(external.getSign());
                }
            }
        }
        return internalAccounts;
    }

    // 自动登录的记录有一定数量的限制
    private List<Account> mergeAccount(List<Account> list, Account account) {
        // A record with an equal id is removed and the new one appended, which moves it to the
        // end, and an empty country code is filled from the old record. Otherwise the record is
        // appended while there are fewer than five, or the oldest is dropped first: five records
        // at 10, 20, 30, 40, 50 plus a new one lose the record at 10.
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            Account item = list.get(i);
            if (item.equals(account)) {
                list.remove(i);

                if (TextUtils.isEmpty(account.getCountryCode())) {
                    if (!TextUtils.isEmpty(item.getCountryCode())) {
                        account.setCountryCode(item.getCountryCode());
                    }
                }

                list.add(account);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            if (list.size() < MAX_ACCOUNTS) {
                // A copy is needed because the list may be the immutable empty list from
                // readAccountsFile or readExternalAccounts. A list of five or more always comes
                // from readAccountsFile as an ArrayList, so the in-place path below works.
                List<Account> mutableCopy = new ArrayList<>(list);
                mutableCopy.add(account);
                return mutableCopy;
            }
            Collections.sort(list);
            list.remove(0);
            list.add(account);
            return list;
        }
        return list;
    }

    /**
     * Blanks the sign of the matching record in each selected file and rewrites only the files
     * where a match was found. The timestamp stays, so the order is unchanged.
     */
    public synchronized void updateAccount(int sources, Account account) {
        if ((sources & SOURCE_INTERNAL) != 0) {
            List<Account> internalAccounts = readInternalAccounts();
            if (clearAccountSign(internalAccounts, account)) {
                writeInternalAccounts(internalAccounts);
            }
        }

        if ((sources & SOURCE_EXTERNAL) != 0) {
            List<Account> externalAccounts = readExternalAccounts();
            if (clearAccountSign(externalAccounts, account)) {
                writeExternalAccounts(externalAccounts);
            }
        }
    }

    private void writeExternalAccounts(List<Account> accounts) {
        if (!StorageUtils.isExternalMounted() ||
                !PermissionUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        writeAccounts(getExternalDirPath() + File.separator + ACCOUNT_FILE_NAME, accounts);
    }

    private static boolean removeAccounts(List<Account> accounts, List<Account> toRemove) {
        boolean changed = false;
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account rec = accounts.get(i);
            for (int j = 0; j < toRemove.size(); j++) {
                if (rec.equals(toRemove.get(j))) {
                    accounts.remove(i);
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    /**
     * Records that fromJson rejects are skipped, and if reading the array throws, the records
     * parsed so far are still returned. A missing or unreadable file gives an immutable empty
     * list.
     */
    private List<Account> readAccountsFile(String file) {
        JSONArray array = readJsonArray(file);
        if (array == null) {
            return Collections.emptyList();
        }
        List<Account> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Account account = Account.fromJson(array.getJSONObject(i));
                if (account != null) {
                    list.add(account);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    private void writeInternalAccounts(List<Account> accounts) {
        writeAccounts(getInternalDirPath() + File.separator + ACCOUNT_FILE_NAME, accounts);
    }

    private static boolean clearAccountSign(List<Account> accounts, Account account) {
        int len = accounts.size();
        for (int i = len - 1; i >= 0; i--) {
            Account test = accounts.get(i);
            if (test.equals(account)) {
                test.setSign("");
                return true;
            }
        }
        return false;
    }

    /**
     * On a miss, loads the flags for every internal record and looks again; an id that is still
     * unknown gives false.
     */
    public synchronized boolean isGuest(long id) {
        Boolean flag = guestFlags.get(id);
        if (flag != null) {
            return flag;
        }
        List<Account> accounts = readInternalAccounts();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            cacheGuestFlag(accounts.get(i));
        }
        flag = guestFlags.get(id);
        return flag != null && flag;
    }

    public synchronized boolean hasAccounts() {
        int internalCount = readInternalAccounts().size();
        if (internalCount > 0) {
            return true;
        }
        int externalCount = readExternalAccounts().size();
        return externalCount > 0;
    }

    /**
     * Sorts the caller's list in place as a side effect and returns its last element, the one with
     * the largest timestamp.
     */
    private Account getLatestAccount(List<Account> accounts) {
        if (accounts == null || accounts.size() <= 0) {
            return null;
        }
        Collections.sort(accounts);
        return accounts.get(accounts.size() - 1);
    }

    private JSONArray readJsonArray(String filePath) {
        String content = store.readEncryptedFile(filePath);
        if (content == null) {
            return null;
        }

        try {
            return new JSONArray(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rewrites the whole file from the list, so an empty list leaves an empty array. Records whose
     * toJson returns null are left out.
     */
    private void writeAccounts(String accountFile, List<Account> accounts) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.get(i).toJson() != null) {
                array.put(accounts.get(i).toJson());
            }
        }
        writeJsonArray(accountFile, array);
    }

    private void writeJsonArray(String file, JSONArray array) {
        try {
            store.writeEncryptedFile(array.toString(), file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
