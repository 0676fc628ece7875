package elearning.entity;

/**
 * Student record filled from the server's "Data" object. Every value is a string, and date fields
 * are already converted for display.
 */
public class SchoolRollInfo {
	public String sex;// 性别 Sex
	public String name;// 姓名 Name
	public String party;// 政治面貌 Party
	public String nation;// 民族 Nation
	public String enrollmentDate;// 入学时间 EnrollmentDate
	public String state;// 籍贯 NativePlace
	public String job;// 职务 Job
	public String workUnit;// 工作单位 WorkUnit
	public String overseas;// 是否华侨/港澳/台湾籍 Overseas
	public String studyKind;// 层次 StudyKind
	public String studyCenter;// 学习中心 StudyCenter
	public String subject;// 专业 Subject
	public String studentId;// 学号 StudentID
	public String graduateSchool;// 毕业院校 GraduateSchool
	public String healthStatus;// 健康状况 HealthStatus
	public String houseAddress;// 家庭住址 HouseAddress
	public String telephone;// 联系电话 Telephone
	public String cardId;// 身份证号 CardId
	public String birthDate;// 生日 BirthDay
	public String marriageStatus;// 婚姻状况 MarriageStatus
	public String awardAndPunish;// 奖惩情况 AwardAndPunish
	public String education;// 考前学历 Education
	public String age;// 年龄 Age
	public Relation relations[];// 亲友关系 StudentRelation
	public Experience experiences[];// 教育和个人经历 StudentExperience

	/**
	 * Inner class, so each instance needs an enclosing SchoolRollInfo; the parser creates a
	 * separate outer object only for that purpose.
	 */
	public class Relation {

		public String relation;// 关系 Relation
		public String name;// 姓名 Name
		public String political;// 政治面貌 Political
		public String job;// 职务 Job
		public String workingPlace;// 工作单位

		/**
		 * Each *Meaning field holds the display label for the field with the same prefix and is
		 * set per instance.
		 */
		public String nameMeaning = "姓名";
		public String jobMeaning = "职务";
		public String politicalMeaning = "政治面貌";
		public String relationMeaning = "与本人关系";
		public String workingPlaceMeaning = "工作单位";

	}

	public class Experience {
		public String startTime;// 自何年何月 StartTime
		public String endTime;// 至何年何月 EndTime
		public String place;// 单位/学校 Place

		public String startTimeMeaning = "自何年何月";
		public String placeMeaning = "单位/学校";
		public String endTimeMeaning = "至何年何月";

	}

	/**
	 * Same label rule for the top-level fields; relationsMeaning and experiencesMeaning label the
	 * two arrays.
	 */
	public String ageMeaning = "年龄";
	public String awardAndPunishMeaning = "奖惩情况";
	public String birthDateMeaning = "生日";
	public String cardIdMeaning = "身份证号";
	public String educationMeaning = "考前学历";
	public String enrollmentDateMeaning = "入学时间";
	public String graduateSchoolMeaning = "毕业院校";
	public String healthStatusMeaning = "健康状况";
	public String houseAddressMeaning = "家庭住址";
	public String jobMeaning = "职务";
	public String marriageStatusMeaning = "婚姻状况";
	public String nameMeaning = "姓名";
	public String nationMeaning = "民族";
	public String overseasMeaning = "是否华侨/港澳/台湾籍";
	public String partyMeaning = "政治面貌";
	public String sexMeaning = "性别";
	public String stateMeaning = "籍贯";
	public String studentIdMeaning = "学号";
	public String studyCenterMeaning = "学习中心";
	public String studyKindMeaning = "层次";
	public String subjectMeaning = "专业";
	public String telephoneMeaning = "联系电话";
	public String workUnitMeaning = "工作单位";
	public String relationsMeaning = "直系亲属和主要社会关系情况";
	public String experiencesMeaning = "教育背景及社会经历";

}
