package tax;

import log.PrsLogger;

/**
 * Makes the income tax agent of a state: the class StateTaxAgent of the package tax.state.xx, xx being the
 * state's abbreviation in lower case. A state without such a class has no agent (null).
 */
public class StateTaxFactory {
	private static PrsLogger logger = PrsLogger.getLogger(StateTaxFactory.class);
	private static StateTaxFactory instance = null;

	private StateTaxFactory() {
	}

	public static StateTaxFactory getInstance() {
		if (instance == null) {
			instance = new StateTaxFactory();
		}
		return instance;
	}

	public IStateTaxAgent makeStateTax(String state) {
		if (state == null || !state.matches("[A-Za-z]{2}")) {
			return null;
		}
		try {
			return (IStateTaxAgent) Class.forName("tax.state." + state.toLowerCase() + ".StateTaxAgent")
					.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			logger.info("no state tax agent for {}", state);
			return null;
		} catch (ReflectiveOperationException e) {
			logger.error("failed to make the state tax agent for " + state, e);
			return null;
		}
	}
}
