/*
 * Keeps the user's contacts, unfollowers and random contacts as three maps keyed by user id,
 * behind one lazily created singleton. Each map is mirrored in a table reached through the
 * contacts DAO. Reads come from the maps, and some getters reload the table when the map is empty.
 * A sync reloads all three tables, drops unfollowers who are also contacts and posts a
 * ContactsEvent. It then fetches the server contact list and, on code 0, replaces the contacts map
 * and table. The add and remove helpers change the map first and touch the table only for a new
 * entry or one to delete; changes are announced as EventBus ContactsEvents.
 */
package com.welretra.radella.im;

import android.content.Context;
import android.text.TextUtils;

import core.infra.app.AppComponent;
import app.network.api.ApiSchedulers;
import app.network.api.ApiService;
import core.im.sdk.api.ContactsProvider;

import com.sytavik.welretra.db.AppDataBase;
import com.sytavik.welretra.db.WelretraUserBaseEntity;
import com.sytavik.welretra.db.WelretraUserMyContactsEntity;
import com.sytavik.welretra.db.WelretraUserRandomEntity;
import com.sytavik.welretra.db.WelretraUserUnFollowerEntity;
import com.sytavik.welretra.model.MResponse;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.FollowParam;
import com.sytavik.welretra.protocol.model.FollowResult;
import com.sytavik.welretra.protocol.model.LightUserId;
import com.sytavik.welretra.protocol.model.LightUserInfo;
import com.sytavik.welretra.protocol.model.LightUsersParam;
import com.sytavik.welretra.protocol.model.LightUsersResult;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.repository.ConfigRepository;
import com.sytavik.welretra.repository.UserSessionManager;
import com.welretra.radella.im.evententity.ContactsEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class ContactsManager implements ContactsProvider, app.core.common.service.FollowLocalService {
	/**
	 * Created on the first getInstance call; the lock on that method keeps concurrent first calls
	 * from building two instances.
	 */
	private static ContactsManager instance;
	/**
	 * Contacts by user id; reloadMyContacts and saveMyContacts put the official entry here under
	 * the current user's id, and getContactCount leaves that entry out of its count.
	 */
	private ConcurrentMap<Long, WelretraContactUser> myContacts = new ConcurrentHashMap<>();
	/**
	 * Users moved out of the contacts by removeContact; a sync removes any id that is also in
	 * myContacts.
	 */
	private ConcurrentMap<Long, WelretraContactUser> unFollowers = new ConcurrentHashMap<>();
	/**
	 * addContact removes an id from this map when that user becomes a contact.
	 */
	private ConcurrentMap<Long, WelretraContactUser> randomContacts = new ConcurrentHashMap<>();
	private boolean initialized;
	private ApiService contactsRepository;
	private AppComponent appContext;
	private AppDataBase database;
	/**
	 * User id of the last onUserChanged call whose sync returned code 0; clear resets it to zero
	 * so the next change syncs again.
	 */
	private long lastSyncedUserId;
	/**
	 * Customer ids parsed from the common config on an io thread; the copy-on-write list lets
	 * isCustomerUser read while the list is being rewritten.
	 */
	private CopyOnWriteArrayList<Long> customerUserIds = new CopyOnWriteArrayList<>();

	/**
	 * The IMManager context must be an AppComponent, or this cast throws. It must also be set
	 * before the first getInstance, because the database and api service are taken from it here.
	 */
	private ContactsManager() {
		this.appContext = (AppComponent) IMManager.getInstance().getContext();
		this.database = appContext.database();
		this.contactsRepository = appContext.apiService();
	}

	private WelretraContactUser createOfficialContact() {
		WelretraContactUser user = new WelretraContactUser();
		// The official entry takes the logged-in user's id, which is why getContactCount and
		// getOfficialUid work with that id.
		user.userid = getCurrentUserId();
		user.nickname = IMManager.getInstance().getContext().getString(ImResources.StringResources.im_official_name);
		return user;
	}

	public static synchronized ContactsManager getInstance() {
		if (instance == null) {
			instance = new ContactsManager();
		}
		return instance;
	}

	@Override
	public List<WelretraContactUser> getContactList() {
		// Returns a copy of the current map values, so callers can change it freely; unlike
		// getMyContactList it never reloads from the database, so it is empty after clear.
		return myContacts != null ? (List<WelretraContactUser>) ((ArrayList<WelretraContactUser>) new ArrayList<>(myContacts.values()).clone()) : new ArrayList<>();
	}

	private List<WelretraContactUser> getMyContactList() {
		// An empty map means nothing is loaded yet or clear ran. A reload puts at least the
		// official entry back, so unless the reload throws, the list returned after it holds one
		// or more users.
		if (myContacts.isEmpty()) {
			reloadMyContacts();
		}
		return (List<WelretraContactUser>) ((ArrayList<WelretraContactUser>) new ArrayList<>(myContacts.values()).clone());
	}

	@Override
	public Flowable<List<WelretraContactUser>> observeContactList() {
		return Flowable.create(new FlowableOnSubscribe<List<WelretraContactUser>>() {
			@Override
			public void subscribe(FlowableEmitter<List<WelretraContactUser>> e) {
				// Emits a single snapshot and never calls onComplete; any error, such as a failed
				// database read, reaches onErrorReturn and becomes an empty list.
				e.onNext(getMyContactList());
			}
		}, BackpressureStrategy.LATEST)
				.subscribeOn(Schedulers.io())
				.onErrorReturn(new Function<Throwable, List<WelretraContactUser>>() {
					@Override
					public List<WelretraContactUser> apply(Throwable throwable) {
						return new ArrayList<>();
					}
				});
	}

	private Observable<MResponse> syncContactsObservable() {
		return Observable.create(new ObservableOnSubscribe<Integer>() {
			@Override
			public void subscribe(ObservableEmitter<Integer> e) {
				// Reads all three tables into the maps before the server call, so listeners get
				// the stored state even if the request later fails.
				reloadAllContacts();
				if (myContacts != null && !myContacts.isEmpty()) {
					// This is a live key view of a concurrent map, so removing entries while
					// iterating it is allowed and does not throw.
					Set<Long> unFollowerIds = unFollowers.keySet();
					if (unFollowerIds != null && !unFollowerIds.isEmpty()) {
						for (long uid : unFollowerIds) {
							if (myContacts.containsKey(uid)) {
								unFollowers.remove(uid);
							}
						}
					}
				}
				// Fires after the local reload but before the network fetch; whether the fetch
				// worked is reported only through the code in the emitted response.
				EventBus.getDefault().post(new ContactsEvent());
				e.onNext(0);
			}
		}).flatMap(new Function<Integer, ObservableSource<MResponse>>() {
			@Override
			public ObservableSource<MResponse> apply(Integer o) {
				// Runs only after the local step emits; fetchRemoteContacts saves the server list
				// when its code is 0 and passes every response on.
				return fetchRemoteContacts();
			}
		}).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).onErrorReturn(new Function<Throwable, MResponse>() {
			@Override
			public MResponse apply(Throwable throwable) {
				// Errors from either step become a response with code -1, so callers such as
				// refreshContacts see a non-zero code instead of an error signal.
				return MResponse.ofCode(-1);
			}
		});
	}


	private synchronized void reloadAllContacts() {
		// Synchronized on the manager, while each reload also locks its own map, so a save on that
		// map waits for the reload to finish.
		reloadMyContacts();
		reloadRandomContacts();
		reloadUnFollowers();
	}

	@Override
	public boolean isMyContact(long userId) {
		return myContacts.containsKey(userId);
	}

	private void reloadRandomContacts() {
		synchronized (randomContacts) {
			// Cleared before reading, so a reader that does not take the lock can see an empty map
			// for a moment; the lock orders this against saveRandomContacts.
			randomContacts.clear();
			List<WelretraUserRandomEntity> randomers = database.getUserDb().welretraContactsDao().fetchAllWelretraContactsRandomers();
			if (randomers != null && !randomers.isEmpty()) {
				for (WelretraUserRandomEntity randomEntity : randomers) {
					WelretraContactUser user = toContactUserFromBaseEntity(randomEntity);
					randomContacts.put(user.userid, user);
				}
			}
		}
	}

	private void reloadUnFollowers() {
		synchronized (unFollowers) {
			unFollowers.clear();
			List<WelretraUserUnFollowerEntity> unFollowerEntities = database.getUserDb().welretraContactsDao().fetchAllWelretraContactsUnFollowers();
			if (unFollowerEntities != null && !unFollowerEntities.isEmpty()) {
				for (WelretraUserUnFollowerEntity unFollowerEntity : unFollowerEntities) {
					WelretraContactUser user = toContactUserFromBaseEntity(unFollowerEntity);
					unFollowers.put(user.userid, user);
				}
			}
		}
	}

	private void reloadMyContacts() {
		synchronized (myContacts) {
			myContacts.clear();
			// This local list shadows the field; this.myContacts below is the map being rebuilt.
			List<WelretraUserMyContactsEntity> myContacts = database.getUserDb().welretraContactsDao().fetchAllWelretraContactsUsers();
			if (myContacts != null && !myContacts.isEmpty()) {
				for (WelretraUserMyContactsEntity myContactEntity : myContacts) {
					WelretraContactUser user = toContactUserFromMyEntity(myContactEntity);
					this.myContacts.put(user.userid, user);
				}
			}
			if (!this.myContacts.containsKey(getCurrentUserId())) { //make sure the official contact is in the list.
				WelretraContactUser officialContact = createOfficialContact();
				this.myContacts.put(officialContact.userid, officialContact);
			}
		}
	}

	/**
	 * Only a response with code 0 replaces the stored contacts; other codes leave maps and tables
	 * as they were and still flow downstream.
	 */
	private Observable fetchRemoteContacts() {
		return contactsRepository.fetchContacts(ApiSchedulers.EMPTY).doOnNext(new Consumer<MResponse<List<WelretraContactUser>>>() {
			@Override
			public void accept(MResponse<List<WelretraContactUser>> listMResponse) {
				if (listMResponse.getCode() == 0) {
					saveMyContacts(listMResponse.getData());
				}
			}
		});
	}

	@Override
	public void clear() {
		// Zero lets the next onUserChanged sync again. Only the maps are emptied, so the tables
		// keep their rows and a later reload restores them; customerUserIds is kept.
		this.lastSyncedUserId = 0;
		this.myContacts.clear();
		this.unFollowers.clear();
		this.randomContacts.clear();
	}

	/**
	 * <p>return the logged user id from current session.</p>
	 */
	public long getCurrentUserIdFromSession() {
		return UserSessionManager.getInstance(IMManager.getInstance().getContext()).getUserId();
	}

	/**
	 * <p>return the cached user id from current session.</p>
	 */
	public long getCurrentUserIdFromCache() {
		return UserSessionManager.getInstance(IMManager.getInstance().getContext()).getUserId();
	}

	@Override
	public long getCurrentUserId() {
		return getCurrentUserIdFromSession();
	}

	@Override
	public WelretraContactUser getContact(long userId) {
		// Looks in contacts, then random contacts, then unfollowers, and returns the first match;
		// null when the id is in none of them.
		WelretraContactUser u1 = myContacts.get(userId);
		if (u1 != null) {
			return u1;
		}
		u1 = randomContacts.get(userId);
		if (u1 != null) {
			return u1;
		}
		u1 = unFollowers.get(userId);
		if (u1 != null) {
			return u1;
		}
		return null;
	}

	@Override
	public boolean containsMyContact(long userId) {
		return myContacts.containsKey(userId);
	}


	public void refreshContacts() {
		// Logged-out users get no sync; errors never reach this consumer because
		// syncContactsObservable turns them into code -1.
		if (!appContext.userSessionManager().isLoggedIn()) return;
		syncContactsObservable().subscribe(new Consumer<MResponse>() {
			@Override
			public void accept(MResponse o) {
				if (o.getCode() == 0) {
					postConversationFreshEvent();
				}
			}
		});
	}

	@Override
	public synchronized void addContact(WelretraContactUser contact) {
		// contact must not be null, since its id is read right after; a table row is written only
		// when the id was not already a contact.
		addMyContactLocal(contact);
		removeRandomContactLocal(contact.getUserid());
		removeUnFollowerLocal(contact.getUserid());
		// A blocked user is unblocked in the background; the outcome and any error are ignored,
		// and the event below is posted without waiting for it.
		if (IMManager.getInstance().getUiProvider().isBlocked(contact.getUserid())) {
			IMManager.getInstance().getUiProvider().removeBlock(contact.getUserid())
					.subscribeOn(Schedulers.io())
					.observeOn(Schedulers.io())
					.subscribe(new Consumer<ApiSchedulers>() {
						@Override
						public void accept(ApiSchedulers s) {
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) {
						}
					});
		}
		EventBus.getDefault().post(new ContactsEvent());
	}

	@Override
	public int getRelationType(long userid) {
		// Zero for anyone not in the contacts map, including random contacts and unfollowers.
		WelretraContactUser u = myContacts.get(userid);
		if (u != null) {
			return u.relationtype;
		}
		return 0;
	}

	@Override
	public void addRandomContact(WelretraContactUser user) {
		addRandomContactLocal(user);
	}

	@Override
	public int getContactCount() {
		// Leaves out the official entry: a map holding the official entry and three other users
		// counts 3.
		if (myContacts.containsKey(getCurrentUserId())) {
			return myContacts.size() - 1;
		}
		return myContacts.size();
	}

	@Override
	public synchronized void removeContact(long userId) {
		// Read before removal so the same object can move to unfollowers; for a non-contact it is
		// null, addUnFollowerLocal ignores it, and the event is still posted.
		WelretraContactUser userEntity = myContacts.get(userId);
		removeMyContactLocal(userId);
		addUnFollowerLocal(userEntity);
		EventBus.getDefault().post(new ContactsEvent());
	}

	/** The same as getContact. */
	public WelretraContactUser getContactUser(long userId) {
		return getContact(userId);
	}

	/** The same as isMyContact. */
	public boolean isContact(long userId) {
		return isMyContact(userId);
	}

	/** True for a random contact or an unfollower: someone the user has met without being contacts. */
	public boolean hasRelation(long userId) {
		return isRandomContact(userId) || isUnFollower(userId);
	}

	/** The official contact is kept under the current user's id (createOfficialContact). */
	public long getOfficialUid() {
		return getCurrentUserId();
	}

	public long getOfficialUserId() {
		return getOfficialUid();
	}

	/** The app's block list reports the id of a user who was blocked or unblocked: that user leaves the contacts. */
	public void onBlockStateChanged(long userId) {
		// removeContactAsync drops the user from the three maps and tables only when the UI
		// provider reports them blocked at that moment; otherwise it only posts a ContactsEvent.
		removeContactAsync(userId);
	}

	public boolean isRandomContact(long userId) {
		return randomContacts.containsKey(userId);
	}

	public boolean isUnFollower(long userId) {
		return unFollowers.containsKey(userId);
	}

	public void updateRelationType(long userId) {
		// Non-contacts are ignored; for a contact the value 2 is set on the shared map object and
		// its table row is updated.
		if (myContacts.containsKey(userId)) {
			WelretraContactUser u = myContacts.get(userId);
			u.setRelationtype(2);
			database.getUserDb().welretraContactsDao().updateWelretraUserMyContact(toMyContactEntity(u));
		}
	}

	@Override
	public Observable<MResponse<FollowResult>> followUser(final FollowParam param) {
		// A null param returns null rather than an observable, so callers must check before
		// subscribing.
		if (param == null) return null;
		// Nothing runs until subscription; the handler below then runs for every response, and
		// only code 0 changes local state.
		return contactsRepository.followUser(param).subscribeOn(Schedulers.io()).doOnNext(new Consumer<MResponse<FollowResult>>() {
			@Override
			public void accept(MResponse<FollowResult> r) {
				if (r != null && r.getCode() == 0) {
					// A success with type 1, with or without data, reloads the contacts from the
					// server (the follow result holds no user list). Every other success moves the
					// target from contacts to unfollowers.
					if (param.type == 1) {
						refreshContacts();
					} else {
						removeContact(param.targetuserid);
					}
				}
			}
		});
	}

	private void loadCustomerUsers(Context context) {
		// Runs on io threads; a failed request only prints its stack trace and leaves
		// customerUserIds as it was.
		ConfigRepository.getInstance(context).getCommonConfig().observeOn(Schedulers.io()).subscribeOn(Schedulers.io())
				.subscribe(new Consumer<MResponse<AppConfig.Config>>() {
					@Override
					public void accept(MResponse<AppConfig.Config> c) {
						if (c != null && c.getCode() == 0) {
							if (c.getData() != null && c.getData().commonconfig != null) {
								String customerUsersStr = c.getData().commonconfig.customerusers;
								if (!TextUtils.isEmpty(customerUsersStr)) {
									// Example: "12,,34,x" splits into 12, an empty item, 34 and x;
									// the empty item is skipped and x fails Long.valueOf, leaving
									// [12, 34].
									String[] items = customerUsersStr.split(",");
									// A string of commas only, such as ",", splits to no items, so
									// the method returns and the old list is kept; an empty config
									// string also keeps it.
									if (items == null || items.length <= 0) return;
									// The list is cleared only once there is something to parse,
									// then rebuilt item by item, so readers may briefly see a
									// partial list.
									customerUserIds.clear();
									for (String item : items) {
										if (TextUtils.isEmpty(item)) continue;
										try {
											customerUserIds.add(Long.valueOf(item));
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	public com.sytavik.welretra.model.RoleResult getContactSettings() {
		return appContext.userSessionManager().getCurrentUser();
	}

	public boolean isCustomerUser(long uid) {
		// The long is boxed to Long and contains compares by value; this returns false until a
		// config load has added ids.
		return customerUserIds != null && customerUserIds.contains(uid);
	}

	@Override
	public void onUserChanged(final long userId) {
		// Skips a repeat call for the user already synced; lastSyncedUserId is set only on code 0,
		// so a failed sync is retried on the next call with the same id.
		if (userId == lastSyncedUserId) return;
		if (!appContext.userSessionManager().isLoggedIn()) return;
		syncContactsObservable().subscribe(new Consumer<MResponse>() {
			@Override
			public void accept(MResponse o) {
				if (o.getCode() == 0) {
					postConversationFreshEvent();
					lastSyncedUserId = userId;
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
			}
		});
		// Runs right after the sync is subscribed, without waiting for it, whenever the checks
		// above pass and whatever the sync returns.
		loadCustomerUsers(IMManager.getInstance().getContext());
	}

	public void removeContactAsync(final long userId) {
		Observable.create(new ObservableOnSubscribe<Object>() {
			@Override
			public void subscribe(ObservableEmitter<Object> e) {
				// The block state is read inside the io task, when the task runs rather than when
				// the method is called.
				if (IMManager.getInstance().getUiProvider().isBlocked(userId)) {
					removeMyContactLocal(userId);
					removeRandomContactLocal(userId);
					removeUnFollowerLocal(userId);
				}
				// Posted whether or not the user was removed; errors are swallowed by the empty
				// consumer below.
				EventBus.getDefault().post(new ContactsEvent());
				e.onComplete();
			}
		}).observeOn(Schedulers.io()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
			@Override
			public void accept(Object o) {
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) {
			}
		});
	}

	private void removeMyContactLocal(long userId) {
		try {
			// The table row is deleted only when the map held the user; if the delete throws, the
			// map entry stays removed and the two differ until the next reload.
			WelretraContactUser u = myContacts.remove(userId);
			if (u != null) {
				database.getUserDb().welretraContactsDao().deleteWelretraUserMyContacts(toMyContactEntity(u));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeRandomContactLocal(long userId) {
		try {
			WelretraContactUser u = randomContacts.remove(userId);
			if (u != null) {
				// copyUserToEntity returns the entity it was given, so the cast back to the random
				// type holds.
				database.getUserDb().welretraContactsDao().deleteWelretraUserRandom((WelretraUserRandomEntity) copyUserToEntity(new WelretraUserRandomEntity(), u));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void removeUnFollowerLocal(long userId) {
		try {
			WelretraContactUser u = unFollowers.remove(userId);
			if (u != null) {
				database.getUserDb().welretraContactsDao().deleteWelretraUserUnFollower((WelretraUserUnFollowerEntity) copyUserToEntity(new WelretraUserUnFollowerEntity(), u));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addMyContactLocal(WelretraContactUser user) {
		if (user == null) return;
		try {
			// Replacing an existing entry updates memory only, because the insert runs only when
			// there was no previous entry; the table row keeps its old fields.
			WelretraContactUser last = myContacts.put(user.getUserid(), user);
			if (last == null)
				try {
					database.getUserDb().welretraContactsDao().insertWelretraUserMyContacts(toMyContactEntity(user));
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private WelretraUserMyContactsEntity toMyContactEntity(WelretraContactUser user) {
		WelretraUserMyContactsEntity entity = new WelretraUserMyContactsEntity();
		entity.userid = user.userid;
		entity.headicon = user.avatar;
		entity.nickname = user.nickname;
		entity.synopsis = user.synopsis;
		// relationtype is copied here and in toContactUserFromMyEntity only; the shared
		// base-entity helpers leave it out.
		entity.relationtype = user.relationtype;
		entity.viplevel = user.viplevel;

		return entity;
	}

	private void addUnFollowerLocal(WelretraContactUser user) {
		if (user == null) return;
		try {
			// As with contacts, a row is inserted only for a new id; replacing an existing
			// unfollower changes memory only.
			WelretraContactUser last = unFollowers.put(user.getUserid(), user);
			if (last == null)
				try {
					database.getUserDb().welretraContactsDao().insertWelretraUserUnFollower((WelretraUserUnFollowerEntity) copyUserToEntity(new WelretraUserUnFollowerEntity(), user));
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addRandomContactLocal(WelretraContactUser user) {
		if (user == null) return;
		try {
			WelretraContactUser last = randomContacts.put(user.getUserid(), user);
			// There is no inner catch here: if the insert fails, the user stays in the map without
			// a row and is gone after the next reload.
			if (last == null) {
				//synchronizing to database.
				WelretraUserRandomEntity entity = (WelretraUserRandomEntity) copyUserToEntity(new WelretraUserRandomEntity(), user);
				database.getUserDb().welretraContactsDao().insertWelretraUserRandom(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveUnFollowers(LightUsersResult result) {
		synchronized (unFollowers) {
			try {
				// Map and table are emptied first, so a null or empty result leaves no unfollowers
				// at all; one bulk insert writes the new rows.
				unFollowers.clear();
				database.getUserDb().welretraContactsDao().clearWelretraUserUnFollower();
				if (result != null && result.userlist != null && !result.userlist.isEmpty()) {
					List<WelretraUserUnFollowerEntity> list = new ArrayList<>();
					for (LightUserInfo info : result.userlist) {
						WelretraContactUser user = toContactUserFromLightInfo(info);
						unFollowers.put(user.getUserid(), user);
						WelretraUserUnFollowerEntity entity = (WelretraUserUnFollowerEntity) copyUserToEntity(new WelretraUserUnFollowerEntity(), user);
						list.add(entity);
					}
					database.getUserDb().welretraContactsDao().insertWelretraUserUnFollower(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private LightUsersParam buildLightUsersParam(ConcurrentMap<Long, WelretraContactUser> sources) {
		// Null for a null or empty map; otherwise one LightUserId per key, in key-set order.
		if (sources == null || sources.isEmpty()) return null;
		LightUsersParam param = new LightUsersParam();
		param.userlist = new ArrayList<>();
		Set<Long> uids = sources.keySet();
		for (long uid : uids) {
			param.userlist.add(new LightUserId(uid));
		}
		return param;
	}

	private void saveMyContacts(List<WelretraContactUser> list) {
		synchronized (myContacts) {
			try {
				myContacts.clear();
				database.getUserDb().welretraContactsDao().clearWelretraUserMyContacts();
				// A null server list becomes an empty one, so the official entry is still stored.
				if (list == null) {
					list = new ArrayList<>();
				}
				WelretraContactUser officialContact = createOfficialContact();
				myContacts.put(officialContact.userid, officialContact);
				// Appending changes the caller's list, here the response data. Because the
				// official entry comes last, it also overwrites any server user with the current
				// user's id in the map. Example: two server users give three map entries and three
				// rows, and getContactCount reports 2.
				list.add(officialContact);
				List<WelretraUserMyContactsEntity> entityList = new ArrayList<>();
				for (WelretraContactUser user : list) {
					myContacts.put(user.getUserid(), user);
					entityList.add(toMyContactEntity(user));
				}
				database.getUserDb().welretraContactsDao().insertWelretraUserMyContacts(entityList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void saveRandomContacts(LightUsersResult result) {
		synchronized (randomContacts) {
			try {
				// Same replace-all pattern as saveUnFollowers, applied to random contacts.
				randomContacts.clear();
				database.getUserDb().welretraContactsDao().clearWelretraUserRandom();
				if (result != null && result.userlist != null && !result.userlist.isEmpty()) {
					List<WelretraUserRandomEntity> list = new ArrayList<>();
					for (LightUserInfo info : result.userlist) {
						WelretraContactUser user = toContactUserFromLightInfo(info);
						randomContacts.put(user.getUserid(), user);
						WelretraUserRandomEntity entity = (WelretraUserRandomEntity) copyUserToEntity(new WelretraUserRandomEntity(), user);
						list.add(entity);
					}
					database.getUserDb().welretraContactsDao().insertWelretraUserRandom(list);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private WelretraContactUser toContactUserFromLightInfo(LightUserInfo info) {
		WelretraContactUser user = new WelretraContactUser();
		// relationtype is not set here and keeps its field default; thumbIcon becomes avatar.
		user.userid = info.userid;
		user.avatar = info.thumbIcon;
		user.nickname = info.nickname;
		user.synopsis = info.synopsis;
		user.viplevel = info.viplevel;
		return user;
	}

	private WelretraContactUser toContactUserFromMyEntity(WelretraUserMyContactsEntity welretraUserBaseEntity) {
		WelretraContactUser user = toContactUserFromBaseEntity(welretraUserBaseEntity);
		user.relationtype = welretraUserBaseEntity.relationtype;
		return user;
	}

	private WelretraContactUser toContactUserFromBaseEntity(WelretraUserBaseEntity welretraUserBaseEntity) {
		WelretraContactUser user = new WelretraContactUser();
		user.userid = welretraUserBaseEntity.userid;
		user.avatar = welretraUserBaseEntity.headicon;
		user.nickname = welretraUserBaseEntity.nickname;
		user.synopsis = welretraUserBaseEntity.synopsis;
		user.viplevel = welretraUserBaseEntity.viplevel;
		return user;
	}

	/**
	 * Fills and returns the entity passed in, so callers cast the result back to the subtype they
	 * created; relationtype is not copied.
	 */
	private WelretraUserBaseEntity copyUserToEntity(WelretraUserBaseEntity entity, WelretraContactUser u) {
		entity.userid = u.userid;
		entity.headicon = u.avatar;
		entity.nickname = u.nickname;
		entity.synopsis = u.synopsis;
		entity.viplevel = u.viplevel;
		return entity;
	}

	public void postConversationFreshEvent() {
		ContactsEvent contactsEvent = new ContactsEvent();
		// The other ContactsEvents posted in this class keep the default objective; this one
		// carries the conversation-refresh objective.
		contactsEvent.objective = ContactsEvent.EventObjective.NOTIFY_CONVERSATION_FRESH;
		EventBus.getDefault().post(contactsEvent);
	}

	public List<Long> getMyContactIds() {
		// Reloads when empty, so the ids returned after a reload include the official entry's id,
		// which is the current user's.
		if (myContacts.isEmpty()) {
			reloadMyContacts();
		}
		List<Long> list = new ArrayList<>(myContacts.keySet());
		return (List<Long>) ((ArrayList<Long>) list).clone();
	}

	public List<Long> getRandomContactIds() {
		// Reloads when empty, but random contacts have no fixed entry, so the list can still be
		// empty.
		if (randomContacts.isEmpty()) {
			reloadRandomContacts();
		}
		List<Long> list = new ArrayList<>(randomContacts.keySet());
		return (List<Long>) ((ArrayList<Long>) list).clone();
	}
	@Override
	public int queryFollow(long userId) {
		// Same value as getRelationType: zero for non-contacts.
		return getRelationType(userId);
	}

	@Override
	public int getFollowState(long userId) {
		return getRelationType(userId);
	}

	/** A known contact takes the new relation; anyone else comes with the next contact refresh. */
	@Override
	public void saveFollow(FollowResult result) {
		// result must not be null; an unknown user triggers a full refresh instead of a local
		// insert, and the row update below runs only for a known contact.
		WelretraContactUser u = myContacts.get(result.userid);
		if (u == null) {
			refreshContacts();
			return;
		}
		u.setRelationtype(result.relationtype);
		database.getUserDb().welretraContactsDao().updateWelretraUserMyContact(toMyContactEntity(u));
	}

	@Override
	public void removeFollow(long userId) {
		// Moves the user from contacts to unfollowers and posts a ContactsEvent.
		removeContact(userId);
	}

	@Override
	public WelretraContactUser findContactUser(long userId) {
		return getContact(userId);
	}
}
