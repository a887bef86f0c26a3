/*
 * Describes one request or reply: the operation type, its result code and message, the user
 * involved, ids, language and a raw JSON string. The two enums list the operation kinds and the
 * outcomes that can be reported. The class implements Serializable, and Java serialization then
 * also needs the held User to be serializable.
 */
package fr.elrilor.kliner.model;

import java.io.Serializable;

public class Operation implements Serializable {

	private OperationType operationType;
	private OperationResult operationResult;
	private String operationMessage;
	private User user;
	private int userId;
	private String userPhoto;
	private int branchId;
	private int mainDataCode;
	private String lang;
	/**
	 * Public and set only by the one-argument constructor. No getter or setter exists for it.
	 */
	public String json;
	/**
	 * A SimpleDateFormat pattern made of an abbreviated weekday, a two-digit day, an abbreviated
	 * month, a four-digit year, 24-hour time and a time-zone name.
	 */
	public static final String SIMPLE_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";

	public Operation() {
		super();
	}
	
	public Operation(String json) {
		super();
		this.json = json;
	}

	public int getBranchId() {
		return branchId;
	}

	public String getLang() {
		return lang;
	}

	public int getMainDataCode() {
		return mainDataCode;
	}

	public String getOperationMessage() {
		return operationMessage;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public User getUser() {
		return user;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setBranchId(int branchId) {
		this.branchId = branchId;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public void setMainDataCode(int mainDataCode) {
		this.mainDataCode = mainDataCode;
	}

	public void setOperationMessage(String operationMessage) {
		this.operationMessage = operationMessage;
	}

	public void setOperationResult(OperationResult operationResult) {
		this.operationResult = operationResult;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public enum OperationType {
		GET_MAIN_DATA, LOGIN_USER_BY_EMAIL_AND_PASSWORD, LOGIN_USER_BY_FACEBOOK, 
		FORGOT_PASSWORD, REGISTER_USER, UPDATE_USER, FAVORITE_DELETE, FAVORITE_CREATE_UPDATE, FAVORITE_GET_LIST
	}
	
	/**
	 * Nested enums are implicitly static, so this modifier changes nothing, and OperationType
	 * behaves the same without it.
	 */
	public static enum OperationResult {
		SUCCESS,
		NO_OPERATION_OBJECT,
		NO_OPERATION_FOUND,
		SERVER_ERROR,
		AUTHORIZATION_FAILED,
		DUPLICATE_EMAIL_ERROR,
		REGISTER_USER_FIELDS_EMPTY,
		REGISTER_USER_ALREADY_EXISTS,
		NOTHING_UPDATED
	}
}
