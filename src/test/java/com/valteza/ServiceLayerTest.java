package com.valteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valteza.api.impl.AbstractApi;
import com.valteza.api.bean.resource.ResourceItemBean;
import com.valteza.api.bean.resource.ResourceListResult;
import com.valteza.service.impl.AbstractResourceService;
import com.valteza.service.impl.AbstractUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import standin.ApiServer;

/** The real service layer (MyApplication's HttpHelper set-up) against the REST stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {
	ApiServer server;
	Context context;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		AbstractApi.setHost("http://127.0.0.1:" + server.port());
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signUpThenLoginWithRightAndWrongPassword() {
		AbstractUserService users = AbstractUserService.newInstance(context);
		users.sendSmsValidation("13700000000", 1);
		assertEquals("success", users.signUp("13700000000", "secret1", "13700000000", "13700000000", "",
				server.smsCode("13700000000")).resultString);
		assertEquals("success", users.login("13700000000", "secret1").resultString);
		assertEquals("pwdError", users.login("13700000000", "wrong").resultString);
	}

	@Test
	public void featuredListPagesWithoutOverlap() {
		AbstractResourceService resources = AbstractResourceService.newInstance(context);
		ResourceListResult first = resources.getChoiceResources(1, 1, 10);
		ResourceListResult second = resources.getChoiceResources(1, 2, 10);
		assertEquals(10, first.data.size());
		assertFalse(second.data.isEmpty());
		assertTrue(second.data.size() < 10);
		Set<Integer> ids = new HashSet<Integer>();
		for (ResourceItemBean item : first.data) ids.add(item.id);
		for (ResourceItemBean item : second.data) assertTrue(ids.add(item.id));
	}
}
