package unnamed;

public class ProviderSettings {
	public int scaleX = 1;
	public int scaleY = 1;

	/**
	 * The environment is read when the object is constructed, so later setConfig calls do not
	 * change existing settings.
	 */
	public EnvConfig provider = EnvFactory.getEnv();
	// The IM server to connect to: providerName is its host, providerType its port.
	public String providerName = provider.getHost();
	public short providerType = provider.getPort();

	public String extra = null;

	/**
	 * Name and type are copied again here, so they stay in step with provider.
	 */
	public void setProvider(EnvConfig provider) {
		this.provider = provider;
		this.providerName = provider.getHost();
		this.providerType = provider.getPort();
	}
}
