package com.belvirix.android.os;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * Matches an installed package by name and, when set, by a content provider authority it declares.
 * Built through PackageInformation.createMatcherBuilder.
 */
public class PackageMatcher {

	private final String packageName;
	private final String authority;

	private PackageMatcher(String packageName, String authority) {
		this.packageName = packageName;
		this.authority = authority;
	}

	/**
	 * False when the package is not installed, or when it declares no provider with the authority.
	 */
	public boolean matches(Context context) {
		PackageInfo packageInfo = PackageInformation.getPackageInfo(context, packageName, PackageManager.GET_PROVIDERS);
		if (packageInfo == null) {
			return false;
		}
		if (authority == null) {
			return true;
		}
		if (packageInfo.providers != null) {
			for (ProviderInfo provider : packageInfo.providers) {
				// A provider may declare several authorities separated by semicolons.
				if (provider.authority != null) {
					for (String providerAuthority : provider.authority.split(";")) {
						if (authority.equals(providerAuthority)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static class Builder {
		private final String packageName;
		private String authority;

		Builder(String packageName) {
			this.packageName = packageName;
		}

		/**
		 * Any installed version matches; the matcher has no version condition.
		 */
		public Builder withAnyVersion() {
			return this;
		}

		public Builder hasProviderWithAuthority(String authority) {
			this.authority = authority;
			return this;
		}

		public PackageMatcher build() {
			return new PackageMatcher(packageName, authority);
		}
	}
}
