package dbaccess;

import base.PaidBy;
import base.PayRateTypeEnum;
import base.TaxBaseCategory;

import entity.CompanyDeductionTaxExemptionDao;
import entity.CompanyPayTypeDeductionExemptionDao;
import entity.CompanyPayTypeMappingDTO;
import entity.CompanyPayTypeTaxExemptionDao;
import entity.DirectDepositDao;
import entity.EmployeeChosenNameDao;
import entity.EmployeeDao;
import entity.EmployeeDeductionCategoryDao;
import entity.EmployeeDeductionSumDTO;
import entity.EmployeeDeductionYTD;
import entity.EmployeeNameMappingDTO;
import entity.EmployeePaidDateRangeDTO;
import entity.EmployeePayTypeDTO;
import entity.EmployeePayTypeDao;
import entity.EmployeePayTypeSumDTO;
import entity.EmployeeTaxCategoryDTO;
import entity.EmployeeTaxCategoryDao;
import entity.EmployeeTaxCategoryDetailDTO;
import entity.EmployeeTaxCategorySumDTO;
import entity.EmployeeTaxYTD;
import entity.EmployeeWageReportDTO;
import entity.IntegerDecimalPairDTO;
import entity.PayPeriodDeductionCategorySumDTO;
import entity.PayPeriodPayTypeSumDTO;
import entity.PayPeriodPaycheckSumDTO;
import entity.PayPeriodStateTaxSumDTO;
import entity.PayPeriodTaxCategorySumDTO;
import entity.PayPeriodTaxSumByMonthDTO;
import entity.PayPeriodUncollectedFICADTO;
import entity.PaycheckDTO;
import entity.PaycheckDao;
import entity.PaycheckDeductionDetailDao;
import entity.PaycheckDirectDepositDTO;
import entity.PaycheckEmployeeYTDDTO;
import entity.PaycheckPayTypeDetailDao;
import entity.PaycheckTaxDetailDao;
import entity.PaycheckTaxJurisdictionDetailDao;
import entity.PaycheckTotalDTO;
import entity.StateDao;
import entity.VendorDao;
import entity.VendorPaymentDTO;
import entity.VendorPaymentDao;
import entity.VendorPaymentSumDTO;
import entity.W2LocalTaxSumDTO;
import entity.dashboard.GrossPayByMonthDTO;
import entity.dashboard.VendorPaymentByMonthDTO;
import entity.form.EmployeeGrossPaySumDTO;
import entity.form.FutaEmployeeQuarterlySumDTO;
import entity.report.EmployeeHoursWorkedDetailDTO;
import entity.report.EmployeeHoursWorkedSumDTO;
import entity.report.EmployeeIncomeAndTaxDetailDTO;
import entity.report.EmployeeIncomeAndTaxSumDTO;
import entity.report.EmployeeIncomeSummaryDTO;

import jakarta.persistence.EntityManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jpa.DbManager;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.form.FederalTaxDeposit;

import org.hibernate.Session;
import org.hibernate.jdbc.Work;

import util.UserSettings;
import util.Utils;

/**
 * The one place the screens and models read and save the company's data through.
 * The company's database is the file named after the company in UserSettings.getDbDir().
 * getMsg() tells what went wrong in the last failed call, or "" when it succeeded.
 */
public class DbService {
	private static PrsLogger logger = PrsLogger.getLogger(DbService.class);
	private static DbService instance = null;
	private static String msg = "";
	private static String dbName = null;

	private DbService() {
	}

	public static DbService getInstance() {
		if (instance == null) {
			instance = new DbService();
		}
		return instance;
	}

	public static String getMsg() {
		return msg;
	}

	private static Path dbFile(String pathWithoutExtension) {
		return Paths.get(pathWithoutExtension + UserSettings.DB_FILE_EXT);
	}

	private static String dbPath(String companyName) {
		return UserSettings.getInstance().getDbDir() + java.io.File.separator + companyName;
	}

	private static boolean isValidName(String name) {
		return !Utils.isEmpty(name) && name.equals(name.trim()) && !name.startsWith(".")
				&& !name.matches(".*[\\\\/:*?\"<>|].*");
	}

	/**
	 * @return 0 when a company of that name can be created, 1 when the name is invalid, 3 when it exists already
	 */
	public static int validateCreateDB(String companyName) {
		if (!isValidName(companyName)) {
			return 1;
		}
		return Files.exists(dbFile(dbPath(companyName))) ? 3 : 0;
	}

	/**
	 * Creates the company's database, replacing any of that name, with the rows a new company starts with.
	 */
	public static boolean createDB(String companyName) {
		msg = "";
		String path = dbPath(companyName);
		try {
			if (dbName != null) {
				getInstance().disconnectDB();
			}
			Files.createDirectories(Paths.get(UserSettings.getInstance().getDbDir()));
			Files.deleteIfExists(dbFile(path));
			if (!DbManager.connect(dbFile(path).toString())) {
				msg = "Cannot create database " + dbFile(path);
				return false;
			}
			String sql;
			try (InputStream in = DbService.class.getResourceAsStream("/db/starter.sql")) {
				sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			DbManager.getEntityManager().unwrap(Session.class).doWork(connection -> {
				try (var statement = connection.createStatement()) {
					for (String line : sql.replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
						if (!line.isBlank()) {
							statement.execute(line);
						}
					}
				}
				connection.commit();
			});
			DbManager.close();
			logger.info("created database {}", dbFile(path));
			return true;
		} catch (IOException | RuntimeException e) {
			logger.error("failed to create database " + path, e);
			msg = e.getMessage();
			DbManager.close();
			return false;
		}
	}

	/**
	 * @return 0 when the copy can be made, 1 when the new name is invalid, 2 when the template is missing,
	 * 3 when the new company exists already
	 */
	public static int validateCloneDB(String templatePath, String newPath) {
		if (!isValidName(Paths.get(newPath).getFileName().toString())) {
			return 1;
		}
		if (!Files.exists(dbFile(templatePath))) {
			return 2;
		}
		return Files.exists(dbFile(newPath)) ? 3 : 0;
	}

	/**
	 * Copies the template company's database to the new one, replacing any of that name.
	 */
	public static boolean cloneDB(String templatePath, String newPath) {
		msg = "";
		try {
			if (dbName != null && dbFile(newPath).equals(dbFile(dbPath(dbName)))) {
				getInstance().disconnectDB();
			}
			Files.createDirectories(dbFile(newPath).getParent());
			Files.copy(dbFile(templatePath), dbFile(newPath), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			logger.error("failed to copy database " + templatePath + " to " + newPath, e);
			msg = e.getMessage();
			return false;
		}
	}

	public boolean connectDB(String companyName) {
		msg = "";
		dbName = null;
		if (validateCreateDB(companyName) != 3) {
			msg = "No database for company " + companyName;
			return false;
		}
		if (!DbManager.connect(dbFile(dbPath(companyName)).toString())) {
			msg = "Cannot open the database of " + companyName;
			return false;
		}
		dbName = companyName;
		return true;
	}

	/**
	 * Opens the company's database and loads the company's cached rows (GLB).
	 */
	public boolean connectDBAndInit(String companyName) {
		if (!connectDB(companyName)) {
			return false;
		}
		try {
			GLB.init();
			return true;
		} catch (RuntimeException e) {
			logger.error("failed to load company " + companyName, e);
			msg = e.getMessage();
			return false;
		}
	}

	public void disconnectDB() {
		DbManager.close();
		dbName = null;
	}

	public String getDBName() {
		return dbName;
	}

	/**
	 * Renames the open company's database file; the connection is closed.
	 */
	public boolean renameDB(String newName) {
		msg = "";
		String oldName = dbName;
		if (oldName == null || validateCreateDB(newName) != 0) {
			msg = "Cannot rename the company database to " + newName;
			return false;
		}
		disconnectDB();
		try {
			Files.move(dbFile(dbPath(oldName)), dbFile(dbPath(newName)));
			return true;
		} catch (IOException e) {
			logger.error("failed to rename database " + oldName, e);
			msg = e.getMessage();
			return false;
		}
	}

	private boolean fail(String action, Object record, RuntimeException e) {
		logger.error("failed to " + action + " " + record, e);
		msg = String.valueOf(e.getMessage());
		DbManager.rollback();
		return false;
	}

	public boolean insertRecord(Object record) {
		msg = "";
		try {
			DbManager.insertQuiet(record);
			DbManager.commit();
			return true;
		} catch (RuntimeException e) {
			return fail("insert", record, e);
		}
	}

	public boolean updateRecord(Object record) {
		msg = "";
		try {
			DbManager.updateQuiet(record);
			DbManager.commit();
			return true;
		} catch (RuntimeException e) {
			return fail("update", record, e);
		}
	}

	/**
	 * Inserts the record, or updates it when its key is in the table already.
	 */
	public boolean upsertRecord(Object record) {
		return updateRecord(record);
	}

	/**
	 * Deletes the row with the record's key, if there is one.
	 */
	public boolean deleteRecord(Object record) {
		msg = "";
		try {
			EntityManager em = DbManager.getEntityManager();
			Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(record);
			Object stored = em.find(record.getClass(), id);
			if (stored != null) {
				DbManager.begin();
				em.remove(stored);
				DbManager.commit();
			}
			return true;
		} catch (RuntimeException e) {
			return fail("delete", record, e);
		}
	}

	public <T> T findRecordById(Class<T> entityClass, Object id) {
		if (!DbManager.isConnected()) {
			return null;
		}
		return DbManager.getEntityManager().find(entityClass, id);
	}

	public <T> List<T> findAll(Class<T> entityClass) {
		return DbManager.getEntityManager().createQuery("from " + entityClass.getSimpleName(), entityClass)
				.getResultList();
	}

	/**
	 * Deletes the rows of the entity's table whose column holds the id.
	 */
	public int deleteRecordsForId(Class<?> entityClass, String column, Integer id) {
		String table = DbManager.tableName(DbManager.getEntityManager().getMetamodel().entity(entityClass).getName());
		return executeUpdate("delete from " + table + " where " + column + " = ?1", id);
	}

	public long getRecordCountById(String table, String column, Integer id) {
		Object count = DbManager.getEntityManager()
				.createNativeQuery("select count(*) from " + table + " where " + column + " = ?1")
				.setParameter(1, id).getSingleResult();
		return ((Number) count).longValue();
	}

	private int executeUpdate(String sql, Object... params) {
		msg = "";
		// a transaction the caller began is committed by the caller, with the rest of its changes
		boolean callersTransaction = DbManager.getEntityManager().getTransaction().isActive();
		try {
			DbManager.begin();
			// the rows the statement changes are not written back by entities read before it
			DbManager.getEntityManager().flush();
			DbManager.getEntityManager().clear();
			var query = DbManager.getEntityManager().createNativeQuery(sql);
			for (int i = 0; i < params.length; i++) {
				query.setParameter(i + 1, params[i]);
			}
			int count = query.executeUpdate();
			if (!callersTransaction) {
				DbManager.commit();
			}
			DbManager.cleanup();
			return count;
		} catch (RuntimeException e) {
			fail("run " + sql, params, e);
			return 0;
		}
	}

	private <T> List<T> query(Class<T> type, String jpql, Object... params) {
		var query = DbManager.getEntityManager().createQuery(jpql, type);
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query.getResultList();
	}

	public List<StateDao> findStates() {
		return query(StateDao.class, "from StateDao order by stateAbbrev");
	}

	public List<EmployeeDao> findAllEmployees() {
		return query(EmployeeDao.class, "from EmployeeDao order by employeeId");
	}

	public List<EmployeePayTypeDao> findEmployeePayTypeDaoList(Integer employeeId) {
		return query(EmployeePayTypeDao.class, "from EmployeePayTypeDao where employeeId = ?1 order by payTypeId",
				employeeId);
	}

	public List<EmployeeTaxCategoryDao> findEmployeeTaxDaoList(Integer employeeId) {
		return query(EmployeeTaxCategoryDao.class, "from EmployeeTaxCategoryDao where employeeId = ?1 order by taxId",
				employeeId);
	}

	public List<EmployeeDeductionCategoryDao> findEmployeeDeductionDaoList(Integer employeeId) {
		return query(EmployeeDeductionCategoryDao.class,
				"from EmployeeDeductionCategoryDao where employeeId = ?1 order by deductionId", employeeId);
	}

	/**
	 * @param by 1: the exemptions of a pay type, 2: the exemptions from a tax
	 */
	public List<CompanyPayTypeTaxExemptionDao> findPayTypeTaxExemptionList(int by, Integer id) {
		return query(CompanyPayTypeTaxExemptionDao.class,
				"from CompanyPayTypeTaxExemptionDao where " + (by == 1 ? "payTypeId" : "taxId") + " = ?1", id);
	}

	public List<CompanyPayTypeDeductionExemptionDao> findPayTypeDeductionList(Integer payTypeId) {
		return query(CompanyPayTypeDeductionExemptionDao.class,
				"from CompanyPayTypeDeductionExemptionDao where payTypeId = ?1", payTypeId);
	}

	/**
	 * @param by 1: the taxes a deduction is taken before, 2: the deductions taken before a tax
	 */
	public List<CompanyDeductionTaxExemptionDao> findDeductionExemptionList(int by, Integer id) {
		return query(CompanyDeductionTaxExemptionDao.class,
				"from CompanyDeductionTaxExemptionDao where " + (by == 1 ? "deductionId" : "taxId") + " = ?1", id);
	}

	public List<PaycheckDTO> findPaycheckList() {
		return query(PaycheckDTO.class, "select new entity.PaycheckDTO(p.checkId, p.checkNumber, p.employeeId, "
				+ "e.firstName, e.lastName, p.payDate, p.beginDate, p.endDate, p.grossPay, p.netPay, p.isDirectDeposit) "
				+ "from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId "
				+ "order by p.payDate desc, p.checkNumber desc");
	}

	// ---- paychecks

	public List<EmployeeDao> findEmployeeByName(String firstName, String lastName) {
		return query(EmployeeDao.class, "from EmployeeDao e where lower(e.firstName) = lower(?1) and lower(e.lastName) = lower(?2)"
				+ " or e.employeeId in (select c.employeeId from EmployeeChosenNameDao c"
				+ " where lower(c.firstName) = lower(?1) and lower(c.lastName) = lower(?2))", firstName, lastName);
	}

	/**
	 * @return the employees whose first, middle and last names make the full name
	 */
	public List<EmployeeDao> findEmployeeByFullName(String fullName) {
		List<EmployeeDao> found = new ArrayList<>();
		for (EmployeeDao e : findAllEmployees()) {
			String name = e.getFirstName() + (Utils.isEmpty(e.getMiddleName()) ? "" : " " + e.getMiddleName()) + " "
					+ e.getLastName();
			if (name.equalsIgnoreCase(fullName == null ? "" : fullName.trim().replaceAll("\\s+", " "))) {
				found.add(e);
			}
		}
		return found;
	}

	public List<EmployeePayTypeDTO> findEmployeePayTypeList(Integer employeeId) {
		return query(EmployeePayTypeDTO.class, "select new entity.EmployeePayTypeDTO(c.payTypeId, c.payTypeName, "
				+ "c.payTypeAbbreviation, c.rateType, e.payRate, c.isReportedTips, c.isOmittedFromNetPay) "
				+ "from EmployeePayTypeDao e, CompanyPayTypeDao c where c.payTypeId = e.payTypeId and e.employeeId = ?1 "
				+ "and c.isPayTypeActive = true order by c.payTypeId", employeeId);
	}

	public List<EmployeeTaxCategoryDTO> findEmployeeTaxCategoryList(Integer employeeId) {
		return query(EmployeeTaxCategoryDTO.class, "select new entity.EmployeeTaxCategoryDTO(c.taxId, c.taxTitle, "
				+ "c.paidBy, c.isTaxActive) from EmployeeTaxCategoryDao e, CompanyTaxCategoryDao c "
				+ "where c.taxId = e.taxId and e.employeeId = ?1 order by c.taxId", employeeId);
	}

	public List<PaycheckPayTypeDetailDao> findCheckPayTypeDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckPayTypeDetailDao.class,
				"from PaycheckPayTypeDetailDao where checkId = ?1 and employeeId = ?2 order by payTypeId", checkId, employeeId);
	}

	public List<PaycheckTaxDetailDao> findCheckTaxDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckTaxDetailDao.class,
				"from PaycheckTaxDetailDao where checkId = ?1 and employeeId = ?2 order by taxId", checkId, employeeId);
	}

	public List<PaycheckDeductionDetailDao> findCheckDeductionDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckDeductionDetailDao.class,
				"from PaycheckDeductionDetailDao where checkId = ?1 and employeeId = ?2 order by deductionId", checkId,
				employeeId);
	}

	public List<PaycheckTaxJurisdictionDetailDao> findCheckTaxJurisdictionDetails(Integer checkId, Integer employeeId) {
		return query(PaycheckTaxJurisdictionDetailDao.class,
				"from PaycheckTaxJurisdictionDetailDao where checkId = ?1 and employeeId = ?2", checkId, employeeId);
	}

	/**
	 * The employee's paychecks of the year, all of them, or those ending by the date other than the check.
	 */
	private <T> List<T> employeeCheckRows(Class<T> detail, Integer employeeId, LocalDate endDate, Integer checkId) {
		String jpql = "select d from " + detail.getSimpleName() + " d, PaycheckDao p where p.checkId = d.checkId "
				+ "and p.employeeId = ?1";
		return endDate == null ? query(detail, jpql, employeeId)
				: query(detail, jpql + " and p.endDate <= ?2 and p.checkId <> ?3", employeeId, endDate, checkId);
	}

	/**
	 * @return pay type id to the pay of the year before the check (all the year's when endDate is null)
	 */
	@SuppressWarnings("unchecked")
	public <K> Hashtable<K, Decimal> findEmployeePayTypeYTD(Integer employeeId, LocalDate endDate, Integer checkId) {
		Hashtable<Integer, Decimal> ytd = new Hashtable<>();
		for (PaycheckPayTypeDetailDao d : employeeCheckRows(PaycheckPayTypeDetailDao.class, employeeId, endDate, checkId)) {
			if (d.getPayValue() != null) {
				ytd.merge(d.getPayTypeId(), d.getPayValue(), Decimal::add);
			}
		}
		return (Hashtable<K, Decimal>) ytd;
	}

	/**
	 * @return tax id to the tax and taxable wages of the year before the check (all the year's when endDate is null)
	 */
	@SuppressWarnings("unchecked")
	public <K> Hashtable<K, EmployeeTaxYTD> findEmployeeTaxYTD(Integer employeeId, LocalDate endDate, Integer checkId) {
		Hashtable<Integer, EmployeeTaxYTD> ytd = new Hashtable<>();
		for (PaycheckTaxDetailDao d : employeeCheckRows(PaycheckTaxDetailDao.class, employeeId, endDate, checkId)) {
			ytd.computeIfAbsent(d.getTaxId(), id -> new EmployeeTaxYTD()).add(d.getTaxAmount(), d.getTaxableIncome());
		}
		return (Hashtable<K, EmployeeTaxYTD>) ytd;
	}

	/**
	 * @return deduction id to the amount and base of the year before the check (all the year's when endDate is null)
	 */
	@SuppressWarnings("unchecked")
	public <K> Hashtable<K, EmployeeDeductionYTD> findEmployeeDeductionYTD(Integer employeeId, LocalDate endDate,
			Integer checkId) {
		Hashtable<Integer, EmployeeDeductionYTD> ytd = new Hashtable<>();
		for (PaycheckDeductionDetailDao d : employeeCheckRows(PaycheckDeductionDetailDao.class, employeeId, endDate,
				checkId)) {
			ytd.computeIfAbsent(d.getDeductionId(), id -> new EmployeeDeductionYTD()).add(d.getDeductionAmount(),
					d.getDeductionBase());
		}
		return (Hashtable<K, EmployeeDeductionYTD>) ytd;
	}

	public Hashtable<Integer, Decimal> findEmployeePayTypeAll(Integer employeeId) {
		return findEmployeePayTypeYTD(employeeId, null, null);
	}

	public Hashtable<Integer, EmployeeTaxYTD> findEmployeeTaxAll(Integer employeeId) {
		return findEmployeeTaxYTD(employeeId, null, null);
	}

	public Hashtable<Integer, EmployeeDeductionYTD> findEmployeeDeductionAll(Integer employeeId) {
		return findEmployeeDeductionYTD(employeeId, null, null);
	}

	/**
	 * @return one row: the employee's net pay and sick and vacation hours of the paychecks paid by the date,
	 * the check aside
	 */
	public List<PaycheckEmployeeYTDDTO> findPaycheckYTD(Integer employeeId, LocalDate payDate, Integer checkId) {
		PaycheckEmployeeYTDDTO ytd = new PaycheckEmployeeYTDDTO();
		query(PaycheckDao.class, "from PaycheckDao where employeeId = ?1 and payDate <= ?2 and checkId <> ?3", employeeId,
				payDate, checkId).forEach(ytd::add);
		return List.of(ytd);
	}

	// ---- direct deposit

	public List<DirectDepositDao> findAllDirectDeposits() {
		return query(DirectDepositDao.class, "from DirectDepositDao order by directDepositId");
	}

	/**
	 * @return the paychecks of the direct deposit file, or the outstanding ones (paid by direct deposit, in no file
	 * yet) when depositId is null, by pay date
	 */
	public List<PaycheckDirectDepositDTO> findPaycheckListForDirectDeposit(Integer depositId) {
		String jpql = "select new entity.PaycheckDirectDepositDTO(p.checkId, p.employeeId, e.firstName, e.lastName, "
				+ "p.payDate, p.netPay, e.bankAccountType, e.bankRoutingNumber, e.bankAccountNumber) "
				+ "from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId and ";
		String order = " order by p.payDate, p.checkId";
		return depositId == null
				? query(PaycheckDirectDepositDTO.class, jpql + "p.isDirectDeposit = true and p.directDepositId is null" + order)
				: query(PaycheckDirectDepositDTO.class, jpql + "p.directDepositId = ?1" + order, depositId);
	}

	public void updatePaycheckForDirectDeposit(Integer checkId, Integer depositId) {
		executeUpdate("update Paycheck set direct_deposit_id = ?1 where check_id = ?2", depositId, checkId);
	}

	// ---- vendors

	public List<VendorDao> findAllVendors() {
		return query(VendorDao.class, "from VendorDao order by vendorId");
	}

	public List<VendorPaymentDTO> findVendorPaymentDTOList(Integer vendorId) {
		return query(VendorPaymentDTO.class, "select new entity.VendorPaymentDTO(p, v, c.expenseCategoryName) "
				+ "from VendorPaymentDao p join VendorDao v on v.vendorId = p.vendorId "
				+ "left join ExpenseCategoryDao c on c.expenseCategoryId = p.expenseCategoryId "
				+ "where p.vendorId = ?1 order by p.paymentDate, p.paymentId", vendorId);
	}

	/**
	 * @return each vendor's payments of the period reported on the 1099 form, summed by box, by vendor id and box
	 */
	public List<VendorPaymentSumDTO> findVendorPaymentSum(String form1099, LocalDate from, LocalDate to) {
		return query(VendorPaymentSumDTO.class, "select new entity.VendorPaymentSumDTO(v, p.form1099Box, "
				+ "sum(p.paymentAmount)) from VendorPaymentDao p join VendorDao v on v.vendorId = p.vendorId "
				+ "where p.form1099 = ?1 and p.paymentDate between ?2 and ?3 group by v, p.form1099Box "
				+ "order by v.vendorId, p.form1099Box", form1099, from, to);
	}

	// ---- dashboard

	public Long findEmployeeCount() {
		return query(Long.class, "select count(e) from EmployeeDao e").get(0);
	}

	/**
	 * @param yearsBack 0: this tax year's gross pay by month, from its paychecks; 1: last year's, kept when the
	 * company's database was migrated
	 */
	public List<GrossPayByMonthDTO> findGrossPayByMonth(int yearsBack) {
		if (yearsBack != 0) {
			return query(GrossPayByMonthDTO.class, "from GrossPayByMonthDTO order by month");
		}
		Map<Integer, Decimal> sums = new TreeMap<>();
		for (PaycheckDao check : query(PaycheckDao.class, "from PaycheckDao where payDate between ?1 and ?2",
				Utils.YEARSTART, Utils.YEAREND)) {
			addToMonth(sums, check.getPayDate(), check.getGrossPay());
		}
		return sums.entrySet().stream().map(e -> new GrossPayByMonthDTO(e.getKey(), e.getValue())).toList();
	}

	/**
	 * @param yearsBack 0: this tax year's vendor payments by month; 1: last year's, kept when the company's
	 * database was migrated
	 */
	public List<VendorPaymentByMonthDTO> findVendorPaymentByMonth(int yearsBack) {
		if (yearsBack != 0) {
			return query(VendorPaymentByMonthDTO.class, "from VendorPaymentByMonthDTO order by month");
		}
		Map<Integer, Decimal> sums = new TreeMap<>();
		for (VendorPaymentDao payment : query(VendorPaymentDao.class,
				"from VendorPaymentDao where paymentDate between ?1 and ?2", Utils.YEARSTART, Utils.YEAREND)) {
			addToMonth(sums, payment.getPaymentDate(), payment.getPaymentAmount());
		}
		return sums.entrySet().stream().map(e -> new VendorPaymentByMonthDTO(e.getKey(), e.getValue())).toList();
	}

	// ---- time sheets

	/**
	 * @return each employee's name beside the name time sheets give the employee
	 */
	public List<EmployeeNameMappingDTO> findEmployeeNameMappings() {
		return query(EmployeeNameMappingDTO.class, "select new entity.EmployeeNameMappingDTO(e.employeeId, e.firstName, "
				+ "e.lastName, c.firstName, c.lastName) from EmployeeDao e, EmployeeChosenNameDao c "
				+ "where e.employeeId = c.employeeId order by e.lastName, e.firstName");
	}

	/**
	 * Deletes the other name of the employee (one per employee).
	 */
	public void deleteEmployeeChosenName(Integer employeeId, String firstName, String lastName) {
		logger.info("deleting name mapping " + firstName + " " + lastName + " of employee " + employeeId);
		deleteRecordsForId(EmployeeChosenNameDao.class, "employee_id", employeeId);
	}

	public List<CompanyPayTypeMappingDTO> findCompanyPayTypeAliases() {
		return query(CompanyPayTypeMappingDTO.class, "select new entity.CompanyPayTypeMappingDTO(p.payTypeId, "
				+ "p.payTypeName, a.payTypeAlias) from CompanyPayTypeAliasDao a, CompanyPayTypeDao p "
				+ "where p.payTypeId = a.payTypeId order by p.payTypeId, a.payTypeAlias");
	}

	public void deleteCompanyPayTypeAlias(Integer payTypeId, String payTypeAlias) {
		executeUpdate("delete from CompanyPayTypeAlias where pay_type_id = ?1 and pay_type_alias = ?2", payTypeId,
				payTypeAlias);
	}

	// ---- reports

	private static final String PAID_IN_RANGE = "p.payDate between ?1 and ?2";

	/**
	 * @return each tax's totals over the paychecks paid in the range, the employees' taxes first, by tax id
	 */
	public List<PayPeriodTaxCategorySumDTO> findPayPeriodTaxCategorySum(LocalDate start, LocalDate end) {
		return query(PayPeriodTaxCategorySumDTO.class, "select new entity.PayPeriodTaxCategorySumDTO(t.taxId, "
				+ "c.taxTitle, c.paidBy, count(distinct t.employeeId), sum(t.taxableIncome), sum(t.taxAmount)) "
				+ "from PaycheckTaxDetailDao t, PaycheckDao p, CompanyTaxCategoryDao c "
				+ "where p.checkId = t.checkId and c.taxId = t.taxId and " + PAID_IN_RANGE
				+ " group by t.taxId, c.taxTitle, c.paidBy order by c.paidBy, t.taxId", start, end);
	}

	/**
	 * @return the state income tax by the employees' income tax state over the paychecks paid in the range
	 */
	public List<PayPeriodStateTaxSumDTO> findPayPeriodStateTaxSum(LocalDate start, LocalDate end) {
		return query(PayPeriodStateTaxSumDTO.class, "select new entity.PayPeriodStateTaxSumDTO(e.incomeTaxState, "
				+ "count(distinct t.employeeId), sum(t.taxableIncome), sum(t.taxAmount)) "
				+ "from PaycheckTaxDetailDao t, PaycheckDao p, EmployeeDao e "
				+ "where p.checkId = t.checkId and e.employeeId = t.employeeId and t.taxId = ?3 and " + PAID_IN_RANGE
				+ " group by e.incomeTaxState order by e.incomeTaxState", start, end, TaxBaseCategory.StateIncomeTax.ID);
	}

	public List<PayPeriodPayTypeSumDTO> findPayPeriodPayTypeSum(LocalDate start, LocalDate end) {
		return query(PayPeriodPayTypeSumDTO.class, "select new entity.PayPeriodPayTypeSumDTO(d.payTypeName, d.rateType, "
				+ "sum(d.hoursWorked), sum(d.payValue)) from PaycheckPayTypeDetailDao d, PaycheckDao p "
				+ "where p.checkId = d.checkId and " + PAID_IN_RANGE
				+ " group by d.payTypeId, d.payTypeName, d.rateType order by d.payTypeId", start, end);
	}

	public List<PayPeriodDeductionCategorySumDTO> findPayPeriodDeductionCategorySum(LocalDate start, LocalDate end) {
		return query(PayPeriodDeductionCategorySumDTO.class, "select new entity.PayPeriodDeductionCategorySumDTO("
				+ "d.deductionTitle, sum(d.deductionAmount)) from PaycheckDeductionDetailDao d, PaycheckDao p "
				+ "where p.checkId = d.checkId and " + PAID_IN_RANGE
				+ " group by d.deductionId, d.deductionTitle order by d.deductionId", start, end);
	}

	public PaycheckTotalDTO findPaycheckTotal(LocalDate start, LocalDate end) {
		return query(PaycheckTotalDTO.class, "select new entity.PaycheckTotalDTO(sum(p.vacationHoursEarned), "
				+ "sum(p.vacationHoursUsed), sum(p.sickHoursEarned), sum(p.sickHoursUsed)) from PaycheckDao p where "
				+ PAID_IN_RANGE, start, end).get(0);
	}

	public Decimal findPayPeriodNetPay(LocalDate start, LocalDate end) {
		return Utils.toDecimal(query(BigDecimal.class, "select sum(p.netPay) from PaycheckDao p where " + PAID_IN_RANGE,
				start, end).get(0));
	}

	public int findPayPeriodTotalChecks(LocalDate start, LocalDate end) {
		return query(Long.class, "select count(p) from PaycheckDao p where " + PAID_IN_RANGE, start, end).get(0)
				.intValue();
	}

	public int findPayPeriodTotalEmployees(LocalDate start, LocalDate end) {
		return query(Long.class, "select count(distinct p.employeeId) from PaycheckDao p where " + PAID_IN_RANGE, start,
				end).get(0).intValue();
	}

	public List<EmployeeDao> findAllEmployeesWithPay() {
		return query(EmployeeDao.class, "from EmployeeDao e where e.employeeId in (select p.employeeId from PaycheckDao p) "
				+ "order by e.employeeId");
	}

	/**
	 * @return each employee's pay, net pay and deductions over the paychecks paid in the range, by employee id
	 */
	public List<EmployeeIncomeAndTaxSumDTO> findEmployeeIncomeAndTaxSum(LocalDate start, LocalDate end) {
		return query(EmployeeIncomeAndTaxSumDTO.class, "select new entity.report.EmployeeIncomeAndTaxSumDTO("
				+ "e.employeeId, e.firstName, e.lastName, sum(p.grossPay), sum(p.netPay), sum(p.totalDeduction)) "
				+ "from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId and " + PAID_IN_RANGE
				+ " group by e.employeeId, e.firstName, e.lastName order by e.employeeId", start, end);
	}

	/**
	 * @return the paychecks paid in the range with their employee's name, by employee id and check id
	 */
	public List<EmployeeIncomeAndTaxDetailDTO> findEmployeeIncomeAndTaxDetail(LocalDate start, LocalDate end) {
		return query(EmployeeIncomeAndTaxDetailDTO.class, "select new entity.report.EmployeeIncomeAndTaxDetailDTO("
				+ "p.checkId, p.checkNumber, e.employeeId, e.firstName, e.lastName, p.payDate, p.grossPay, p.netPay, "
				+ "p.totalDeduction) from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId and "
				+ PAID_IN_RANGE + " order by e.employeeId, p.checkId", start, end);
	}

	/**
	 * @return the hours of the hourly pay types of each employee paid in the range (zero for none), by employee id
	 */
	public List<EmployeeHoursWorkedSumDTO> findEmployeeHoursWorkedSum(LocalDate start, LocalDate end) {
		return query(EmployeeHoursWorkedSumDTO.class, "select new entity.report.EmployeeHoursWorkedSumDTO(p.employeeId, "
				+ "sum(d.hoursWorked)) from PaycheckDao p left join PaycheckPayTypeDetailDao d on d.checkId = p.checkId "
				+ "and d.rateType = ?3 where " + PAID_IN_RANGE + " group by p.employeeId order by p.employeeId",
				start, end, PayRateTypeEnum.PerHour.desc);
	}

	/**
	 * @return the hours of the hourly pay types of each paycheck paid in the range (zero for none), by employee id
	 *         and check id
	 */
	public List<EmployeeHoursWorkedDetailDTO> findEmployeeHoursWorkedDetail(LocalDate start, LocalDate end) {
		return query(EmployeeHoursWorkedDetailDTO.class, "select new entity.report.EmployeeHoursWorkedDetailDTO("
				+ "p.checkId, p.employeeId, sum(d.hoursWorked)) from PaycheckDao p left join PaycheckPayTypeDetailDao d "
				+ "on d.checkId = p.checkId and d.rateType = ?3 where " + PAID_IN_RANGE
				+ " group by p.checkId, p.employeeId order by p.employeeId, p.checkId", start, end,
				PayRateTypeEnum.PerHour.desc);
	}

	public List<EmployeeTaxCategorySumDTO> findEmployeeTaxCategorySum(LocalDate start, LocalDate end) {
		return query(EmployeeTaxCategorySumDTO.class, "select new entity.EmployeeTaxCategorySumDTO(t.employeeId, "
				+ "t.taxId, sum(t.taxAmount), sum(t.taxableIncome), sum(t.adjustment)) "
				+ "from PaycheckTaxDetailDao t, PaycheckDao p where p.checkId = t.checkId and "
				+ PAID_IN_RANGE + " group by t.employeeId, t.taxId order by t.employeeId, t.taxId", start, end);
	}

	public List<EmployeeTaxCategoryDetailDTO> findEmployeeTaxCategoryDetail(LocalDate start, LocalDate end) {
		return query(EmployeeTaxCategoryDetailDTO.class, "select new entity.EmployeeTaxCategoryDetailDTO(t.checkId, "
				+ "t.employeeId, t.taxId, t.taxAmount) from PaycheckTaxDetailDao t, PaycheckDao p "
				+ "where p.checkId = t.checkId and " + PAID_IN_RANGE + " order by t.employeeId, t.checkId, t.taxId",
				start, end);
	}

	/**
	 * @return each employee's taxable wages, net pay and hours over the paychecks paid in the range
	 */
	public List<EmployeeIncomeSummaryDTO> findEmployeeIncomeSummary(LocalDate start, LocalDate end) {
		List<EmployeeIncomeSummaryDTO> list = query(EmployeeIncomeSummaryDTO.class,
				"select new entity.report.EmployeeIncomeSummaryDTO(e.employeeId, e.firstName, e.lastName, "
				+ "e.socialSecurityNumber, e.address1, e.city, e.state, e.zipCode, sum(p.federalTaxableIncome), "
				+ "sum(p.netPay), sum(p.totalDeduction), sum(p.socialSecurityTaxableIncome), sum(p.socialSecurityTips), "
				+ "sum(p.medicareTaxableIncome)) from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId and "
				+ PAID_IN_RANGE + " group by e.employeeId, e.firstName, e.lastName, e.socialSecurityNumber, e.address1, "
				+ "e.city, e.state, e.zipCode order by e.employeeId", start, end);
		Map<Integer, Decimal> hours = findEmployeeHoursWorkedMap(start, end);
		list.forEach(e -> e.setHours(hours.get(e.getEmployeeId())));
		return list;
	}

	/**
	 * @return each employee's gross pay and hours over the paychecks paid in the range, by last and first name
	 */
	public List<EmployeeWageReportDTO> findEmployeeWageSum(LocalDate start, LocalDate end) {
		List<EmployeeWageReportDTO> list = query(EmployeeWageReportDTO.class, "select new entity.EmployeeWageReportDTO("
				+ "e.employeeId, e.firstName, e.lastName, e.socialSecurityNumber, e.dateOfBirth, sum(p.grossPay)) "
				+ "from PaycheckDao p, EmployeeDao e where e.employeeId = p.employeeId and " + PAID_IN_RANGE
				+ " group by e.employeeId, e.firstName, e.lastName, e.socialSecurityNumber, e.dateOfBirth "
				+ "order by e.lastName, e.firstName", start, end);
		Map<Integer, Decimal> hours = findEmployeeHoursWorkedMap(start, end);
		list.forEach(e -> e.setHoursWorked(hours.get(e.getEmployeeId())));
		return list;
	}

	private Map<Integer, Decimal> findEmployeeHoursWorkedMap(LocalDate start, LocalDate end) {
		Map<Integer, Decimal> hours = new TreeMap<>();
		findEmployeeHoursWorkedSum(start, end).forEach(h -> hours.put(h.getEmployeeId(), h.getHoursWorked()));
		return hours;
	}

	// ---- federal forms

	// the taxes a Form 941 reports: federal income tax, Social Security and Medicare of both sides
	private static final List<Integer> TAXES_941 = List.of(TaxBaseCategory.FederalIncomeTax.ID,
			TaxBaseCategory.SSTaxEmployee.ID, TaxBaseCategory.SSTaxEmployer.ID, TaxBaseCategory.MedicareTaxEmployee.ID,
			TaxBaseCategory.MedicareTaxEmployer.ID);

	private static final String TAX_ROWS_PAID = "from PaycheckTaxDetailDao t, PaycheckDao p where p.checkId = t.checkId "
			+ "and p.payDate between ?1 and ?2 ";

	public PayPeriodPaycheckSumDTO findPayPeriodPaycheckSum(LocalDate from, LocalDate to) {
		return query(PayPeriodPaycheckSumDTO.class, "select new entity.PayPeriodPaycheckSumDTO("
				+ "coalesce(sum(p.socialSecurityTips), 0)) "
				+ "from PaycheckDao p where p.payDate between ?1 and ?2", from, to).get(0);
	}

	public PayPeriodUncollectedFICADTO findPayPeriodUncollectedFICA(LocalDate from, LocalDate to) {
		return query(PayPeriodUncollectedFICADTO.class, "select new entity.PayPeriodUncollectedFICADTO(sum(t.adjustment)) "
				+ TAX_ROWS_PAID + "and t.taxId in ?3", from, to,
				List.of(TaxBaseCategory.SSTaxEmployee.ID, TaxBaseCategory.MedicareTaxEmployee.ID)).get(0);
	}

	/**
	 * @return the Form 941 tax liability of each month of the period that has paychecks, by month
	 */
	public List<PayPeriodTaxSumByMonthDTO> findTaxTotalByMonth(LocalDate from, LocalDate to) {
		return query(PayPeriodTaxSumByMonthDTO.class, "select new entity.PayPeriodTaxSumByMonthDTO(month(p.payDate), "
				+ "sum(t.taxAmount)) " + TAX_ROWS_PAID + "and t.taxId in ?3 group by month(p.payDate) order by month(p.payDate)",
				from, to, TAXES_941);
	}

	public List<EmployeeGrossPaySumDTO> findEmployeeGrossPaySum(LocalDate from, LocalDate to) {
		return query(EmployeeGrossPaySumDTO.class, "select new entity.form.EmployeeGrossPaySumDTO(p.employeeId, "
				+ "sum(p.grossPay)) from PaycheckDao p where p.payDate between ?1 and ?2 group by p.employeeId", from, to);
	}

	/**
	 * @return the Form 941 tax liability of each pay date of the period, by pay date
	 */
	public List<FederalTaxDeposit> findTaxLiability(LocalDate from, LocalDate to) {
		return query(FederalTaxDeposit.class, "select new model.form.FederalTaxDeposit(p.payDate, sum(t.taxAmount)) "
				+ TAX_ROWS_PAID + "and t.taxId in ?3 group by p.payDate order by p.payDate", from, to, TAXES_941);
	}

	// ---- import

	/**
	 * Runs a step of an import on the open company's connection, in the transaction the import commits.
	 * @return false, with getMsg() telling why, when the work fails
	 */
	public boolean importRecord(Work work) {
		msg = "";
		try {
			DbManager.begin();
			DbManager.getEntityManager().unwrap(Session.class).doWork(work);
			return true;
		} catch (RuntimeException e) {
			logger.warn("import failed: {}", e.getMessage());
			msg = e.getMessage();
			return false;
		}
	}

	// ---- form 940

	/**
	 * @return each employee's gross pay and FUTA wages before the wage base in each quarter of the year, by employee
	 *         and quarter
	 */
	public List<FutaEmployeeQuarterlySumDTO> getFutaEmployeeQuarterlySum() {
		String quarter = "(month(p.payDate) + 2) / 3";
		return query(FutaEmployeeQuarterlySumDTO.class, "select new entity.form.FutaEmployeeQuarterlySumDTO(p.employeeId, "
				+ quarter + ", sum(p.grossPay), sum(p.futaGrossTaxable)) from PaycheckDao p where " + PAID_IN_RANGE
				+ " group by p.employeeId, " + quarter + " order by p.employeeId, " + quarter, Utils.YEARSTART, Utils.YEAREND);
	}

	/**
	 * @return the year's payments exempt from FUTA: the pay of each pay type exempt from it, by pay type id, then the
	 *         employees' deductions taken before it, by deduction id negated
	 */
	public List<IntegerDecimalPairDTO> getFutaExemptIncome() {
		List<IntegerDecimalPairDTO> list = query(IntegerDecimalPairDTO.class, "select new entity.IntegerDecimalPairDTO("
				+ "d.payTypeId, sum(d.payValue)) from PaycheckPayTypeDetailDao d, PaycheckDao p, CompanyPayTypeTaxExemptionDao x "
				+ "where p.checkId = d.checkId and x.payTypeId = d.payTypeId and x.taxId = ?3 and " + PAID_IN_RANGE
				+ " group by d.payTypeId order by d.payTypeId", Utils.YEARSTART, Utils.YEAREND, TaxBaseCategory.FUT.ID);
		list.addAll(query(IntegerDecimalPairDTO.class, "select new entity.IntegerDecimalPairDTO(-d.deductionId, "
				+ "sum(d.deductionAmount)) from PaycheckDeductionDetailDao d, PaycheckDao p, CompanyDeductionTaxExemptionDao x, "
				+ "CompanyDeductionCategoryDao c where p.checkId = d.checkId and x.deductionId = d.deductionId and x.taxId = ?3 "
				+ "and c.deductionId = d.deductionId and c.paidBy = ?4 and " + PAID_IN_RANGE + " group by d.deductionId "
				+ "order by d.deductionId", Utils.YEARSTART, Utils.YEAREND, TaxBaseCategory.FUT.ID, PaidBy.Employee.name()));
		return list;
	}

	// ---- W-2

	public List<EmployeePayTypeSumDTO> findEmployeePayTypeSum(LocalDate start, LocalDate end) {
		return query(EmployeePayTypeSumDTO.class, "select new entity.EmployeePayTypeSumDTO(d.employeeId, d.payTypeId, "
				+ "sum(d.payValue)) from PaycheckPayTypeDetailDao d, PaycheckDao p where p.checkId = d.checkId and "
				+ PAID_IN_RANGE + " group by d.employeeId, d.payTypeId order by d.employeeId, d.payTypeId", start, end);
	}

	public List<EmployeeDeductionSumDTO> findEmployeeDeductionSum(LocalDate start, LocalDate end) {
		return query(EmployeeDeductionSumDTO.class, "select new entity.EmployeeDeductionSumDTO(d.employeeId, "
				+ "d.deductionId, sum(d.deductionAmount)) from PaycheckDeductionDetailDao d, PaycheckDao p "
				+ "where p.checkId = d.checkId and " + PAID_IN_RANGE
				+ " group by d.employeeId, d.deductionId order by d.employeeId, d.deductionId", start, end);
	}

	/**
	 * @return the employee's local wages and tax of each tax jurisdiction over the year's paychecks, by jurisdiction
	 */
	public List<W2LocalTaxSumDTO> findEmployeeLocalTaxSum(Integer employeeId) {
		return query(W2LocalTaxSumDTO.class, "select new entity.W2LocalTaxSumDTO(j.taxJurisdiction, sum(j.taxableIncome), "
				+ "sum(j.taxAmount)) from PaycheckTaxJurisdictionDetailDao j where j.employeeId = ?1 "
				+ "group by j.taxJurisdiction order by j.taxJurisdiction", employeeId);
	}

	/**
	 * @return each paid employee's first and last pay dates of the year
	 */
	public List<EmployeePaidDateRangeDTO> findPayDateRange() {
		return query(EmployeePaidDateRangeDTO.class, "select new entity.EmployeePaidDateRangeDTO(p.employeeId, "
				+ "min(p.payDate), max(p.payDate)) from PaycheckDao p group by p.employeeId");
	}

	// ---- SC forms

	public Decimal findPayPeriodGrossPay(LocalDate start, LocalDate end) {
		return Utils.toDecimal(query(BigDecimal.class, "select sum(p.grossPay) from PaycheckDao p where " + PAID_IN_RANGE,
				start, end).get(0));
	}

	// ---- migration of a prior year's company database

	/**
	 * Keeps each employee's last pay date of the year.
	 */
	public void updateEmployeePaidDate() {
		executeUpdate("update Employee set last_paid_date = "
				+ "(select max(p.pay_date) from Paycheck p where p.employee_id = Employee.employee_id)");
	}

	/**
	 * Keeps the year's gross pay by month, which the dashboard shows as last year's.
	 */
	public void updateGrossPayByMonth() {
		Map<Integer, Decimal> sums = new TreeMap<>();
		for (PaycheckDao check : findAll(PaycheckDao.class)) {
			addToMonth(sums, check.getPayDate(), check.getGrossPay());
		}
		executeUpdate("delete from GrossPayByMonth");
		sums.forEach((month, amount) -> {
			GrossPayByMonthDTO row = new GrossPayByMonthDTO();
			row.setMonth(month);
			row.setAmount(amount);
			DbManager.insertQuiet(row);
		});
		DbManager.commitNoThrow();
	}

	/**
	 * Keeps the year's vendor payments by month, which the dashboard shows as last year's.
	 */
	public void updateVendorPayByMonth() {
		Map<Integer, Decimal> sums = new TreeMap<>();
		for (VendorPaymentDao payment : findAll(VendorPaymentDao.class)) {
			addToMonth(sums, payment.getPaymentDate(), payment.getPaymentAmount());
		}
		executeUpdate("delete from VendorPaymentByMonth");
		sums.forEach((month, amount) -> {
			VendorPaymentByMonthDTO row = new VendorPaymentByMonthDTO();
			row.setMonth(month);
			row.setAmount(amount);
			DbManager.insertQuiet(row);
		});
		DbManager.commitNoThrow();
	}

	private static void addToMonth(Map<Integer, Decimal> sums, LocalDate date, Decimal amount) {
		if (date != null && amount != null) {
			sums.merge(date.getMonthValue(), amount, Decimal::add);
		}
	}

	public void deleteAllChecks() {
		for (String table : new String[] { "PaycheckPayTypeDetail", "PaycheckTaxDetail", "PaycheckDeductionDetail",
				"PaycheckTaxJurisdictionDetail", "Paycheck" }) {
			executeUpdate("delete from " + table);
		}
	}

	public void deleteAllVendorPayments() {
		executeUpdate("delete from VendorPayment");
	}
}
