package unnamed;

public class ProviderSettings {
	public int scaleX = 1;
	public int scaleY = 1;

	/**
	 * The environment is read when the object is constructed, so later setConfig calls do not
	 * change existing settings.
	 */
	public EnvConfig provider = EnvFactory.getEnv();
	public String providerName = provider.getName();
	public short providerType = provider.getType();

	public String extra = null;

	/**
	 * Name and type are copied again here, so they stay in step with provider.
	 */
	public void setProvider(EnvConfig provider) {
		this.provider = provider;
		this.providerName = provider.getName();
		this.providerType = provider.getType();
	}
}
