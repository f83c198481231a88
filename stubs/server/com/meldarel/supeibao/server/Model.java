/*
 * Stand-in for the data of the app's backend (see StubServer): users, products, policies, claim
 * cases with their pictures and logs, archives of closed cases, banners. In memory only.
 */
package com.meldarel.supeibao.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Model {

	private Model() {
	}

	static final class User {
		int uid;
		String phone;
		String pwdMd5;
		String name;
		String crittypeInfo;
		String critcode;
		/** Path of the avatar in the file store, or "" when none. */
		String headimg = "";
		int insuredgrade;
		final List<String[]> banks = new ArrayList<>();
	}

	static final class Product {
		String name;
		String datatype;
		String insurer;
		String insurerShort;
		String logo;
		String telephone;
		String[] categories;
		String[] required;
		String description;
	}

	static final class Policy {
		String policyno;
		Product product;
		/** Insured person's ID number: the policy belongs to the user with this critcode. */
		String insuredCritcode;
		String holder;
		String plate;
		String starttime;
		String endtime;
		Case current;
	}

	static final class Picture {
		int dtId;
		String img;
		String imgSmall;
		/** The submission round the picture came in (see Case.round). */
		int round;
	}

	static final class Log {
		final String title;
		final long created;

		Log(String title, long created) {
			this.title = title;
			this.created = created;
		}
	}

	static final class Case {
		int caseId;
		Policy policy;
		int status;
		String fee = "";
		final Map<String, List<Picture>> images = new LinkedHashMap<>();
		/** Newest first. */
		final List<Log> optlog = new ArrayList<>();
		/** The reviewer's notes: category key to what is wrong with its pictures. */
		final Map<String, String> casefail = new LinkedHashMap<>();
		long uploadTime;
		long updated;
		int isDishonor = 1;
		String dishonorIntroduce = "";
		/** Path of the notice PDF, or "" when none. */
		String lossNotice = "";
		boolean unread;
		/** Raised each time the case goes back to review; pictures of the current round answer a problem. */
		int round;
	}

	static final class Archive {
		int caseId;
		Policy policy;
		long uploadTime;
		long closingTime;
		int isDishonor;
		double paymentAmount;
		String dishonorIntroduce = "";
		String lossNotice = "";
		int sourceflag;
		final Map<String, List<Picture>> images = new LinkedHashMap<>();
		final List<Log> optlog = new ArrayList<>();
		boolean unread;
	}

	static final class Banner {
		int id;
		String title;
		String img;
		String html;
	}
}
