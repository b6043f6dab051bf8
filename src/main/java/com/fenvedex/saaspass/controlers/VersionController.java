package com.fenvedex.saaspass.controlers;

public class VersionController
{
	public static final int SDK_SUPPORTED_VERSION_1 = 10;

	public static final int SP_SUPPORTED_VERSION_1 = 10;

	/**
	 * Checks whether the given SDK version is supported.
	 * @param verzionNumber
	 * @return boolean
	 */
	public static boolean checkSDKSupportedVersion(int verzionNumber)
	{
		// Only 10 is accepted. A new version needs a case here and in getSDKSupportedVersion.
		switch(verzionNumber)
		{
			case 10:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns the supported SDK version matching the given one, or 0 if it is not supported.
	 * @param sdkVersion
	 */
	public static int getSDKSupportedVersion(int sdkVersion)
	{
		// 0 signals that the version is unsupported.
		switch (sdkVersion)
		{
			case 10:
				return 10;

			default:
				return 0;
		}
	}
}
