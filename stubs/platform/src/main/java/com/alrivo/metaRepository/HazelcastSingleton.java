/* Stand-in for the platform API: a plain version of the host class, with only what the adapters use. */
package com.alrivo.metaRepository;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.alrivo.wizard.CDCWizardRemoteCall;

/**
 * The server's Hazelcast member. The stand-in starts one member in this process, bound to
 * 127.0.0.1, with multicast and TCP/IP join off, so no traffic leaves the machine. It also answers
 * the wizards' calls as the platform's agent would. The member lives as long as the thread that
 * started it (a program's main), as the server's lives with the server, so that the program ends.
 */
public class HazelcastSingleton {
	private static final String BIND_INTERFACE = "127.0.0.1";
	private static HazelcastInstance instance;

	public static synchronized HazelcastInstance get() {
		if (instance == null || !instance.getLifecycleService().isRunning()) {
			Config config = new Config("alrivo-standin");
			config.setProperty("hazelcast.phone.home.enabled", "false");
			config.setProperty("hazelcast.local.localAddress", BIND_INTERFACE);
			config.setProperty("hazelcast.socket.bind.any", "false");
			NetworkConfig network = config.getNetworkConfig();
			network.getInterfaces().setEnabled(true).addInterface(BIND_INTERFACE);
			network.setPublicAddress(BIND_INTERFACE);
			JoinConfig join = network.getJoin();
			join.getMulticastConfig().setEnabled(false);
			join.getTcpIpConfig().setEnabled(false);
			join.getAwsConfig().setEnabled(false);
			instance = Hazelcast.newHazelcastInstance(config);
			// The agent: answers each wizard call published on the cluster under the call's sequence id.
			instance.<CDCWizardRemoteCall>getTopic("#CDC_WIZARD_TOPIC").addMessageListener(
					message -> instance.getMap("#oramap").put(message.getMessageObject().getSequenceID(), message.getMessageObject().runOnAgent()));
			Thread owner = Thread.currentThread();
			HazelcastInstance member = instance;
			Thread watcher = new Thread(() -> {
				try {
					owner.join();
				} catch (InterruptedException e) {
				}
				member.shutdown();
			}, "hazelcast-member-owner");
			watcher.setDaemon(true);
			watcher.start();
		}
		return instance;
	}

	/** True when this server is a lightweight client of the cluster; the stand-in is a full member. */
	public static boolean isClientMember() {
		return false;
	}

	/** The network interface the cluster member binds to. */
	public static String getBindingInterface() {
		return BIND_INTERFACE;
	}
}
