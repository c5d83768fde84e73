-- Plain schema of the embedded database (kd.bos.db.DB): just the tables and columns that the SQL of
-- the upgrade services (kd.tmc.cfm.mservice.upgrade) names.
create table t_bd_finorginfo (fid bigint primary key, forgid bigint default 0);
create table t_bd_bizpartner (fid bigint primary key, finternalcompanyid bigint default 0);
create table t_cfm_preinterestbill (fid bigint primary key, fclientorgid bigint default 0,
    fsettlecenterid bigint default 0, fcreditortype varchar(50) default '', fcreditorid bigint default 0);
create table t_cfm_preinterestbill_e (fid bigint primary key, fcreditorgid bigint default 0,
    fdatasource varchar(50) default '');
create table t_cfm_initbill (fid bigint primary key, flendernature varchar(50) default '');
create table t_cfm_initbill_e (fid bigint primary key, floantype varchar(50) default '',
    fcreditortype varchar(50) default '', fcreditorid bigint default 0, fdatasource varchar(50) default '');
create table t_cfm_loancontractbill (fid bigint primary key, flendernature varchar(50) default '');
create table t_cfm_loancontractbill_e (fid bigint primary key, floantype varchar(50) default '',
    fcreditortype varchar(50) default '', fdebtortype varchar(50) default '', fcreditorid bigint default 0,
    fdebtorid bigint default 0, fdatasource varchar(50) default '');
create table t_cfm_loancontractbill_ba (fentryid bigint auto_increment primary key, fid bigint,
    ffinorginfoid bigint default 0);
create table t_cfm_loancontractbill_ca (fpkid bigint primary key, fid bigint, fbasedataid bigint);
create table t_cfm_loanbill_e (fid bigint primary key, floancontractbillid bigint default 0);
create table t_cfm_loanbill_ca (fpkid bigint primary key, fid bigint, fbasedataid bigint);
create table t_cfm_loanapply (fid bigint primary key, finterestrate decimal(23,4), fstartdate date,
    fenddate date, famount decimal(23,2), fisneedscheme char(1) default '0');
create table t_cfm_loanapply_e (fid bigint primary key, fcompcost decimal(23,2) default 0,
    fcompcostrate decimal(23,4) default 0);
create table t_cfm_loanapply_cost (fid bigint, fentryid bigint primary key, fseq int, ftextcost varchar(255),
    fcostid bigint default 0, fcostrate decimal(23,4), fcostamt decimal(23,2));
create table t_cas_paymentbill (fid bigint primary key, fsourcebillid bigint, fsourcebilltype varchar(80),
    fbillstatus char(1), factpayamount decimal(23,2));
create table t_cfm_repaymentbill_e (fid bigint primary key, flockpayamt decimal(23,2) default 0);
create table t_cfm_interestbill_e (fid bigint primary key, flockpayamt decimal(23,2) default 0);
