package com.solroro.titanium.core.cli;

/**
 * PLACEHOLDER, drop on merge: stands in for the commands handler of the CLI work so the model compiles. Only the
 * nested DeployType the module elements use.
 */
public interface ITitaniumSDKCommandsHandler
{
	enum DeployType
	{
		DEVELOPMENT("development"), PRODUCTION("production"), TEST("test"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final String value;

		private DeployType(String value)
		{
			this.value = value;
		}

		/**
		 * @return the type of the value, or null
		 */
		public static DeployType toDeployType(String value)
		{
			for (DeployType type : values())
			{
				if (type.value.equals(value))
				{
					return type;
				}
			}
			return null;
		}

		@Override
		public String toString()
		{
			return value;
		}
	}
}
