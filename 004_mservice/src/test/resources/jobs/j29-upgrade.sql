-- rows that the six upgrade services must change (and some they must leave alone).
insert into t_bd_finorginfo (fid, forgid) values (11, 501), (12, 502), (13, 0);
insert into t_bd_bizpartner (fid, finternalcompanyid) values (21, 7), (22, 0);
-- pre-interest: 1 deposit bill with no credit org; 2 settle-center bill; 3 already has another org
insert into t_cfm_preinterestbill (fid, fclientorgid, fsettlecenterid, fcreditortype, fcreditorid) values
    (1, 11, 0, 'bank', 0), (2, 0, 12, 'settlecenter', 12), (3, 0, 12, 'settlecenter', 12);
insert into t_cfm_preinterestbill_e (fid, fcreditorgid, fdatasource) values (1, 0, 'cim'), (2, 12, 'cfm'), (3, 900, 'ifm');
-- initial bills: lender settle center, bank, finorg in group, finorg out of group, syndicate, partner, bond
insert into t_cfm_initbill (fid) values (101), (102), (103), (104), (105), (106), (107);
insert into t_cfm_initbill_e (fid, floantype, fcreditortype, fcreditorid, fdatasource) values
    (101, 'loan', 'settlecenter', 0, 'cfm'), (102, 'loan', 'bank', 0, 'cfm'), (103, 'loan', 'finorg', 11, 'cfm'),
    (104, 'loan', 'finorg', 13, 'cfm'), (105, 'sl', 'bank', 0, 'cfm'), (106, 'loan', 'custom', 21, 'cfm'),
    (107, 'bond', 'custom', 21, 'cfm');
insert into t_cfm_loancontractbill_ba (fid, ffinorginfoid) values (105, 11), (105, 13);
-- contracts: invested linked loan (debtor counts), plain loan with an in-group partner
insert into t_cfm_loancontractbill (fid) values (201), (202);
insert into t_cfm_loancontractbill_e (fid, floantype, fcreditortype, fdebtortype, fcreditorid, fdebtorid, fdatasource) values
    (201, 'ec', 'custom', 'innerunit', 22, 0, 'invest'), (202, 'loan', 'custom', '', 21, 0, 'cfm');
-- loan applications: 301 needs its cost entry, 302 uses a scheme, 303 already has one
insert into t_cfm_loanapply (fid, finterestrate, fstartdate, fenddate, famount, fisneedscheme) values
    (301, 3.6, '2026-01-01', '2026-04-11', 10000.00, '0'), (302, 4.0, '2026-01-01', '2026-04-11', 5000.00, '1'),
    (303, 4.0, '2026-01-01', '2026-04-11', 5000.00, '0');
insert into t_cfm_loanapply_e (fid) values (301), (302), (303);
insert into t_cfm_loanapply_cost (fid, fentryid, fseq, ftextcost, fcostid, fcostrate, fcostamt) values (303, 1, 1, 'fee', 0, 4.0, 55.00);
-- loan bills: 401 lacks its contract's ca rows, 402 has them
insert into t_cfm_loanbill_e (fid, floancontractbillid) values (401, 201), (402, 202);
insert into t_cfm_loancontractbill_ca (fpkid, fid, fbasedataid) values (1, 201, 9001), (2, 201, 9002), (3, 202, 9003);
insert into t_cfm_loanbill_ca (fpkid, fid, fbasedataid) values (10, 402, 9003);
-- payments of repayment 501 and interest bill 701 (G and F do not count)
insert into t_cas_paymentbill (fid, fsourcebillid, fsourcebilltype, fbillstatus, factpayamount) values
    (601, 501, 'cfm_repaymentbill', 'D', 100.00), (602, 501, 'cfm_repaymentbill', 'C', 200.00),
    (603, 501, 'cfm_repaymentbill', 'G', 999.00), (604, 701, 'cfm_interestbill', 'D', 50.00);
insert into t_cfm_repaymentbill_e (fid) values (501);
insert into t_cfm_interestbill_e (fid) values (701);
